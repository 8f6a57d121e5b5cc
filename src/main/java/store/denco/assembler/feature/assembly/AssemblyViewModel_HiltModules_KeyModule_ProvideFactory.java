/*
 * Supplies KeyModule's boolean map entry. create returns a single instance built lazily in
 * InstanceHolder, and both get and provide return KeyModule.provide(), which always yields true.
 */
package store.denco.assembler.feature.assembly;

import dagger.internal.Factory;

public final class AssemblyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AssemblyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AssemblyViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final AssemblyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AssemblyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
