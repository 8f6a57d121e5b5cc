/*
 * Registers RemarkViewModel with Dagger through two modules that share the RemarkViewModel class
 * key. BindsModule binds the view model into a map of ViewModel, and KeyModule puts a true flag
 * into a Boolean map. Private constructors stop the holder and BindsModule from being
 * instantiated.
 */
package store.denco.assembler.feature.remark;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RemarkViewModel_HiltModules {
  private RemarkViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RemarkViewModel.class)
    public abstract ViewModel binds(RemarkViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RemarkViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
