/*
 * Registers HuntViewModel in two class-keyed maps: BindsModule maps the key to the view model
 * itself as a ViewModel, and KeyModule maps the same key to true.
 */
package store.denco.assembler.feature.wms.hunt;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HuntViewModel_HiltModules {
  private HuntViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * The key is lazy, so the class is referred to by name rather than loaded when the map is
     * built.
     */
    @Binds
    @IntoMap
    @LazyClassKey(HuntViewModel.class)
    public abstract ViewModel binds(HuntViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(HuntViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
