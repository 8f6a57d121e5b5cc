/*
 * Places PickSearchViewModel in two map multibindings under one lazy class key. BindsModule maps
 * the key to the injected view model typed as ViewModel; KeyModule maps it to true.
 */
package store.denco.assembler.feature.picking.search;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PickSearchViewModel_HiltModules {
  private PickSearchViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PickSearchViewModel.class)
    public abstract ViewModel binds(PickSearchViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PickSearchViewModel.class)
    public static boolean provide() {
      // The constant only marks the key as present.
      return true;
    }
  }
}
