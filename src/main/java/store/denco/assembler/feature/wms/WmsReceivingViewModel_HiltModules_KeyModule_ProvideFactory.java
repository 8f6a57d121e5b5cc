/*
 * Supplies the boolean KeyModule entry for WmsReceivingViewModel: get boxes the result of provide,
 * which forwards to KeyModule.provide and so always yields true.
 */
package store.denco.assembler.feature.wms;

import dagger.internal.Factory;

public final class WmsReceivingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WmsReceivingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WmsReceivingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, on first access, so create always returns the same
   * lazily built factory.
   */
  private static final class InstanceHolder {
    static final WmsReceivingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WmsReceivingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
