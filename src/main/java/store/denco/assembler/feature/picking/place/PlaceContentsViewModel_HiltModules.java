/*
 * Registers PlaceContentsViewModel in two map multibindings keyed lazily by its class. BindsModule
 * exposes the injected instance as a ViewModel under that key, while KeyModule maps the same key
 * to true.
 */
package store.denco.assembler.feature.picking.place;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PlaceContentsViewModel_HiltModules {
  private PlaceContentsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PlaceContentsViewModel.class)
    public abstract ViewModel binds(PlaceContentsViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PlaceContentsViewModel.class)
    public static boolean provide() {
      // Constant true; what matters is that the key appears in the map.
      return true;
    }
  }
}
