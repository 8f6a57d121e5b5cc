/*
 * Registers InventoryViewModel under its class key twice: BindsModule exposes the view model as a
 * ViewModel map value, while KeyModule contributes true under the same key.
 */
package store.denco.assembler.feature.wms.inventory;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class InventoryViewModel_HiltModules {
  private InventoryViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * The lazy key refers to the class by name, so the map can be built without loading it.
     */
    @Binds
    @IntoMap
    @LazyClassKey(InventoryViewModel.class)
    public abstract ViewModel binds(InventoryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(InventoryViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
