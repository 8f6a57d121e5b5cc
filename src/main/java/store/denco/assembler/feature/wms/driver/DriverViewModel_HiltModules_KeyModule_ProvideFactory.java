/*
 * Serves the constant true that KeyModule registers for DriverViewModel, by delegating to
 * KeyModule.provide. Having no state, the factory is one shared instance in InstanceHolder,
 * created by the JVM when create first touches that class.
 */
package store.denco.assembler.feature.wms.driver;

import dagger.internal.Factory;

public final class DriverViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DriverViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DriverViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final DriverViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DriverViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
