/*
 * Registers FoundHereViewModel under a single lazy class key in two maps: BindsModule stores the
 * view model itself as a ViewModel, and KeyModule stores true.
 */
package store.denco.assembler.feature.wms.foundhere;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FoundHereViewModel_HiltModules {
  private FoundHereViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FoundHereViewModel.class)
    public abstract ViewModel binds(FoundHereViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FoundHereViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
