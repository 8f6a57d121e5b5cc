/*
 * Holds two Dagger modules keyed by the BalanceViewModel class. BindsModule adds the view model to
 * a map of ViewModel instances, and KeyModule adds an entry under the same key to a map of
 * booleans.
 */
package store.denco.assembler.data.balance;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BalanceViewModel_HiltModules {
  private BalanceViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BalanceViewModel.class)
    public abstract ViewModel binds(BalanceViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BalanceViewModel.class)
    public static boolean provide() {
      // The constant true carries no data of its own; only the presence of the key matters.
      return true;
    }
  }
}
