/*
 * Registers WmsContainersViewModel under its class in two maps. BindsModule maps the class to the
 * ViewModel instance. KeyModule maps the same class to a constant true, so only the key's presence
 * matters.
 */
package store.denco.assembler.feature.wms;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WmsContainersViewModel_HiltModules {
  private WmsContainersViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WmsContainersViewModel.class)
    public abstract ViewModel binds(WmsContainersViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WmsContainersViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
