/*
 * Supplies KeyModule's constant true for WmsAwaitingPutawayViewModel. create always hands out the
 * one instance, which the holder class creates on first access. get boxes provide's result, and
 * provide delegates to KeyModule.provide.
 */
package store.denco.assembler.feature.wms;

import dagger.internal.Factory;

public final class WmsAwaitingPutawayViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WmsAwaitingPutawayViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WmsAwaitingPutawayViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final WmsAwaitingPutawayViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WmsAwaitingPutawayViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
