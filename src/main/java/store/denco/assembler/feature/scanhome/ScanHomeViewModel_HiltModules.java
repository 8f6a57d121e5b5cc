/*
 * Puts ScanHomeViewModel into two Dagger map multibindings under the same lazy class key.
 * BindsModule maps the key to the view model as a ViewModel, and KeyModule maps it to the constant
 * true.
 */
package store.denco.assembler.feature.scanhome;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ScanHomeViewModel_HiltModules {
  private ScanHomeViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ScanHomeViewModel.class)
    public abstract ViewModel binds(ScanHomeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ScanHomeViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
