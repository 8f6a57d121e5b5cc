/*
 * Registers PrintViewModel with Dagger through two modules that share the PrintViewModel class
 * key. BindsModule binds the view model into a map of ViewModel, and KeyModule puts a true flag
 * into a Boolean map. Private constructors stop the holder and BindsModule from being
 * instantiated.
 */
package store.denco.assembler.feature.print;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PrintViewModel_HiltModules {
  private PrintViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PrintViewModel.class)
    public abstract ViewModel binds(PrintViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PrintViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
