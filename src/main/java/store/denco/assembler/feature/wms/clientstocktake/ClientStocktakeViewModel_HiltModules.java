/*
 * Registers ClientStocktakeViewModel in the injection graph's view model maps under a class key
 * that is resolved lazily.
 */
package store.denco.assembler.feature.wms.clientstocktake;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ClientStocktakeViewModel_HiltModules {
  private ClientStocktakeViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Puts true into the key map, which marks the class as an injectable view model.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ClientStocktakeViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the view model into the ViewModel map under the same key, so a lookup by class reaches
     * its instance.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ClientStocktakeViewModel.class)
    public abstract ViewModel binds(ClientStocktakeViewModel vm);
  }
}
