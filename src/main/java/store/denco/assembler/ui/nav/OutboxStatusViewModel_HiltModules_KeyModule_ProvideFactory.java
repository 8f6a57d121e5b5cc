/*
 * Serves KeyModule's true marker to Dagger through a Factory<Boolean> with no state. Because of
 * that, create hands back one shared instance.
 */
package store.denco.assembler.ui.nav;

import dagger.internal.Factory;

public final class OutboxStatusViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static OutboxStatusViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OutboxStatusViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The instance is created only when the holder class is first used, and only once.
   */
  private static final class InstanceHolder {
    static final OutboxStatusViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OutboxStatusViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
