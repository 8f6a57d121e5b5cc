/*
 * Registers AssemblyViewModel through two map contributions under the same lazy class key.
 * BindsModule exposes the injected instance as a ViewModel, and KeyModule contributes a true flag
 * for that key.
 */
package store.denco.assembler.feature.assembly;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AssemblyViewModel_HiltModules {
  private AssemblyViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AssemblyViewModel.class)
    public abstract ViewModel binds(AssemblyViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AssemblyViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
