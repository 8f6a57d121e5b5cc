/*
 * Registers WmsStockViewModel in two maps keyed by its class through @LazyClassKey. BindsModule
 * puts the injected view model into the map of ViewModel values, and KeyModule puts a true flag
 * under the same key into a map of booleans.
 */
package store.denco.assembler.feature.wms;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * A Hilt generated module for binding
 * {@link WmsStockViewModel}
 * into {@code Map<Class<?>, ViewModel>}.
 */
public final class WmsStockViewModel_HiltModules {
  private WmsStockViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(WmsStockViewModel.class)
    public abstract ViewModel binds(WmsStockViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(WmsStockViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
