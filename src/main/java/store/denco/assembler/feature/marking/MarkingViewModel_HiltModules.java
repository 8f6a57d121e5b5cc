/*
 * Registers MarkingViewModel under its class, used as a lazy key, in two Dagger multibinding maps:
 * BindsModule maps it to the ViewModel type, and KeyModule maps the same key to true.
 */
package store.denco.assembler.feature.marking;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MarkingViewModel_HiltModules {
  private MarkingViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MarkingViewModel.class)
    public abstract ViewModel binds(MarkingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MarkingViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
