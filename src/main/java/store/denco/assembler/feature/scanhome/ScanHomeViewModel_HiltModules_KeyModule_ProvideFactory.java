/*
 * Exposes KeyModule.provide() as a Dagger Factory of Boolean. create() hands back one shared
 * instance, and get() returns the constant true boxed.
 */
package store.denco.assembler.feature.scanhome;

import dagger.internal.Factory;

public final class ScanHomeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ScanHomeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ScanHomeViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built when this holder class is first loaded, on the first create() call.
   */
  private static final class InstanceHolder {
    static final ScanHomeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ScanHomeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
