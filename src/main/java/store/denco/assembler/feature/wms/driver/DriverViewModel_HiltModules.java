/*
 * Places DriverViewModel in two maps under the same lazy class key: BindsModule puts the view
 * model itself in as a ViewModel, and KeyModule puts the value true under that key.
 */
package store.denco.assembler.feature.wms.driver;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DriverViewModel_HiltModules {
  private DriverViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DriverViewModel.class)
    public abstract ViewModel binds(DriverViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DriverViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
