/*
 * Registers BarcodeViewModel under its class, used as a lazy key, in two Dagger multibinding maps:
 * BindsModule maps it to the ViewModel type, and KeyModule maps the same key to true.
 */
package store.denco.assembler.feature.barcode;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BarcodeViewModel_HiltModules {
  private BarcodeViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BarcodeViewModel.class)
    public abstract ViewModel binds(BarcodeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BarcodeViewModel.class)
    public static boolean provide() {
      // The value is always true, so this entry adds only the presence of its key.
      return true;
    }
  }
}
