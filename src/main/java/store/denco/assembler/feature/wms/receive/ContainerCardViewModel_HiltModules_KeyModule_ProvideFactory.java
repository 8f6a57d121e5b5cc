/*
 * Supplies the key module's constant true value to Dagger through one shared factory instance that
 * is created lazily on first use.
 */
package store.denco.assembler.feature.wms.receive;

import dagger.internal.Factory;

public final class ContainerCardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ContainerCardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder delays building the singleton until create is first called and relies on
    // class initialization for thread safety.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ContainerCardViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ContainerCardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ContainerCardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
