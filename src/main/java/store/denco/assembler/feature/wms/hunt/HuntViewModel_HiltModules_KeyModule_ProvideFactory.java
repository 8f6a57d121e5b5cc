/*
 * Supplies the constant true for the KeyModule map entry: get and the static provide both defer to
 * HuntViewModel_HiltModules.KeyModule.provide, and create always returns one shared instance.
 */
package store.denco.assembler.feature.wms.hunt;

import dagger.internal.Factory;

public final class HuntViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HuntViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HuntViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers creating the shared factory until create is first called.
   */
  private static final class InstanceHolder {
    static final HuntViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HuntViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
