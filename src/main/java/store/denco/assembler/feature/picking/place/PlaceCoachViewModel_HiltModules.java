/*
 * Adds PlaceCoachViewModel to two Dagger map multibindings under the same lazy class key.
 * BindsModule maps that key to the injected view model typed as ViewModel, and KeyModule maps the
 * same key to true.
 */
package store.denco.assembler.feature.picking.place;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PlaceCoachViewModel_HiltModules {
  private PlaceCoachViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PlaceCoachViewModel.class)
    public abstract ViewModel binds(PlaceCoachViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PlaceCoachViewModel.class)
    public static boolean provide() {
      // The value is constant; only the key's presence in the map carries meaning.
      return true;
    }
  }
}
