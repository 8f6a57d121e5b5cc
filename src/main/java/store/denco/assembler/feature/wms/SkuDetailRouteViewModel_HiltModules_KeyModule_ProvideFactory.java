/*
 * Supplies KeyModule's constant true for SkuDetailRouteViewModel. create returns one shared
 * instance, built lazily by the holder class on first use. get boxes provide's result, and provide
 * delegates to KeyModule.provide.
 */
package store.denco.assembler.feature.wms;

import dagger.internal.Factory;

public final class SkuDetailRouteViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SkuDetailRouteViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SkuDetailRouteViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final SkuDetailRouteViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SkuDetailRouteViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
