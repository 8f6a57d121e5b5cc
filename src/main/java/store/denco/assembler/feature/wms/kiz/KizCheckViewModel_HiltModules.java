/*
 * Registers KizCheckViewModel in Hilt's view model map through two Dagger modules keyed by the
 * same lazy class key.
 */
package store.denco.assembler.feature.wms.kiz;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class KizCheckViewModel_HiltModules {
  private KizCheckViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This map entry has type ViewModel and is backed by the concrete KizCheckViewModel binding.
     */
    @Binds
    @IntoMap
    @LazyClassKey(KizCheckViewModel.class)
    public abstract ViewModel binds(KizCheckViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(KizCheckViewModel.class)
    public static boolean provide() {
      // Always true, so the entry records only that the key exists.
      return true;
    }
  }
}
