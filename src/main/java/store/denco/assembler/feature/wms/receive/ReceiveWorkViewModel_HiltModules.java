/*
 * Registers ReceiveWorkViewModel in two maps keyed by its class. BindsModule puts the view model
 * into a ViewModel map, and KeyModule puts a true flag into a Boolean map under the same key. Both
 * maps use LazyClassKey, which keys entries by class name.
 */
package store.denco.assembler.feature.wms.receive;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ReceiveWorkViewModel_HiltModules {
  private ReceiveWorkViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ReceiveWorkViewModel.class)
    public abstract ViewModel binds(ReceiveWorkViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ReceiveWorkViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
