/*
 * Registers PickMpViewModel in two Dagger maps under a lazy class key: BindsModule maps the key to
 * the view model itself, and KeyModule maps the same key to true.
 */
package store.denco.assembler.feature.picking;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PickMpViewModel_HiltModules {
  private PickMpViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PickMpViewModel.class)
    public abstract ViewModel binds(PickMpViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PickMpViewModel.class)
    public static boolean provide() {
      // The value is constant, so only the key's presence carries meaning.
      return true;
    }
  }
}
