/*
 * Adapts KeyModule.provide to a Factory of Boolean, so get yields the boxed true.
 */
package store.denco.assembler.feature.picking.search;

import dagger.internal.Factory;

public final class PickSearchViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PickSearchViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PickSearchViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Initialized on the first create call, so one factory is built and every later call returns
   * that same instance.
   */
  private static final class InstanceHolder {
    static final PickSearchViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PickSearchViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
