/*
 * Supplies the boolean map entry for ScanInspectorViewModel by delegating to KeyModule.provide,
 * and create hands out one shared instance.
 */
package store.denco.assembler.feature.inspector;

import dagger.internal.Factory;

public final class ScanInspectorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ScanInspectorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ScanInspectorViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers building the shared instance until create is first called, and Java
   * class initialization makes that step thread-safe.
   */
  private static final class InstanceHolder {
    static final ScanInspectorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ScanInspectorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
