/*
 * Registers StockRemoveViewModel in two maps keyed by its class. BindsModule puts the view model
 * into a ViewModel map, and KeyModule puts a true flag into a Boolean map under the same key. Both
 * maps use LazyClassKey, which keys entries by class name.
 */
package store.denco.assembler.feature.wms.remove;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StockRemoveViewModel_HiltModules {
  private StockRemoveViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(StockRemoveViewModel.class)
    public abstract ViewModel binds(StockRemoveViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(StockRemoveViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
