/*
 * Supplies the boolean map entry for MarkingViewModel by delegating to KeyModule.provide, and
 * create returns one shared instance.
 */
package store.denco.assembler.feature.marking;

import dagger.internal.Factory;

public final class MarkingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MarkingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MarkingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers creating the shared instance until create first runs, and Java class
   * initialization keeps that step thread-safe.
   */
  private static final class InstanceHolder {
    static final MarkingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MarkingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
