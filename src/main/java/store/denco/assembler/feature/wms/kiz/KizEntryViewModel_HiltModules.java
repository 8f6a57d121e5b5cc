/*
 * Registers KizEntryViewModel in Hilt's view model map through two Dagger modules keyed by the
 * same lazy class key.
 */
package store.denco.assembler.feature.wms.kiz;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class KizEntryViewModel_HiltModules {
  private KizEntryViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This map entry has type ViewModel and is backed by the concrete KizEntryViewModel binding.
     */
    @Binds
    @IntoMap
    @LazyClassKey(KizEntryViewModel.class)
    public abstract ViewModel binds(KizEntryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(KizEntryViewModel.class)
    public static boolean provide() {
      // Always true, so the entry records only that the key exists.
      return true;
    }
  }
}
