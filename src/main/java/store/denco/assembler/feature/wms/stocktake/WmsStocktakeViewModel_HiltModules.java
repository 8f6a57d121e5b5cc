/*
 * Adds WmsStocktakeViewModel to two Dagger maps, both keyed lazily by its class. KeyModule puts a
 * true marker under that key, and BindsModule puts the view model itself in as a ViewModel entry.
 */
package store.denco.assembler.feature.wms.stocktake;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class WmsStocktakeViewModel_HiltModules {
  private WmsStocktakeViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WmsStocktakeViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The abstract method has no body because the ViewModel entry is served by whatever binding
     * supplies WmsStocktakeViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(WmsStocktakeViewModel.class)
    public abstract ViewModel binds(WmsStocktakeViewModel vm);
  }
}
