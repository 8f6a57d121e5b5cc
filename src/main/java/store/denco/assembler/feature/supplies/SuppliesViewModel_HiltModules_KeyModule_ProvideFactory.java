/*
 * Exposes KeyModule.provide() as a Dagger Factory of Boolean. create() hands back one shared
 * instance, and get() returns the constant true boxed.
 */
package store.denco.assembler.feature.supplies;

import dagger.internal.Factory;

public final class SuppliesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SuppliesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SuppliesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built when this holder class is first loaded, on the first create() call.
   */
  private static final class InstanceHolder {
    static final SuppliesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SuppliesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
