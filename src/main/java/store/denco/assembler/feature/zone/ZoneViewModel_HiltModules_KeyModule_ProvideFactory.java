/*
 * Hands KeyModule's true marker to Dagger through a stateless Factory<Boolean>. create always
 * returns the single instance held below.
 */
package store.denco.assembler.feature.zone;

import dagger.internal.Factory;

public final class ZoneViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ZoneViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ZoneViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The instance is built lazily when the holder class is first touched, and only once.
   */
  private static final class InstanceHolder {
    static final ZoneViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ZoneViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
