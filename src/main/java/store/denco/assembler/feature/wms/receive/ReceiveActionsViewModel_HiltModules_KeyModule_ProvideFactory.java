/*
 * Supplies the key module's constant true value to Dagger through one shared factory instance that
 * is created lazily on first use.
 */
package store.denco.assembler.feature.wms.receive;

import dagger.internal.Factory;

public final class ReceiveActionsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ReceiveActionsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder delays building the singleton until create is first called and relies on
    // class initialization for thread safety.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ReceiveActionsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ReceiveActionsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReceiveActionsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
