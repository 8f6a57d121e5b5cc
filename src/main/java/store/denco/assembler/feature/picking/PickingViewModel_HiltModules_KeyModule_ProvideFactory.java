/*
 * Supplies KeyModule's constant true to Dagger: create returns one shared instance from a holder
 * class that is initialized on first use, and both get and provide delegate to KeyModule.provide.
 */
package store.denco.assembler.feature.picking;

import dagger.internal.Factory;

public final class PickingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PickingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PickingViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final PickingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PickingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
