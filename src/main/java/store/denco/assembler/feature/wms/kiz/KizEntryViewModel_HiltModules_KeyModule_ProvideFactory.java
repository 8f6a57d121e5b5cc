/*
 * Supplies the key module's constant true value to Dagger through one shared factory instance that
 * is created lazily.
 */
package store.denco.assembler.feature.wms.kiz;

import dagger.internal.Factory;

public final class KizEntryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static KizEntryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder delays building the singleton until create is first called and relies on
    // class initialization for thread safety.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return KizEntryViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final KizEntryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new KizEntryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
