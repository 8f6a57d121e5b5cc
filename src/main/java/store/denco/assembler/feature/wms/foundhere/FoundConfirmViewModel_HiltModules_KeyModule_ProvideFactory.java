/*
 * Returns the constant true that KeyModule registers for FoundConfirmViewModel, via
 * KeyModule.provide. With no state to hold, create always hands back the one InstanceHolder
 * instance, built when that holder class is first loaded.
 */
package store.denco.assembler.feature.wms.foundhere;

import dagger.internal.Factory;

public final class FoundConfirmViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FoundConfirmViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FoundConfirmViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final FoundConfirmViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FoundConfirmViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
