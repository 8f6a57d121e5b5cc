/*
 * Supplies KeyModule's constant true for WmsContainerContentViewModel. create returns one shared
 * instance, which the holder class builds on first use. get boxes provide's result, and provide
 * delegates to KeyModule.provide.
 */
package store.denco.assembler.feature.wms;

import dagger.internal.Factory;

public final class WmsContainerContentViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WmsContainerContentViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WmsContainerContentViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final WmsContainerContentViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WmsContainerContentViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
