/*
 * Adds FoundConfirmViewModel under one lazy class key to two maps: BindsModule maps it to the view
 * model itself as a ViewModel, and KeyModule maps it to true.
 */
package store.denco.assembler.feature.wms.foundhere;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FoundConfirmViewModel_HiltModules {
  private FoundConfirmViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FoundConfirmViewModel.class)
    public abstract ViewModel binds(FoundConfirmViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FoundConfirmViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
