/*
 * Supplies the key-map value for BoxWorkViewModel by delegating to KeyModule.provide, which
 * returns true.
 */
package store.denco.assembler.feature.wms.boxes;

import dagger.internal.Factory;

public final class BoxWorkViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Returns one shared instance. The holder class is initialized only on first access, so creation
   * is lazy and, under JVM class-initialization rules, happens once even with several threads.
   */
  public static BoxWorkViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BoxWorkViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final BoxWorkViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BoxWorkViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
