/*
 * Supplies KeyModule's flag to Dagger as a Boolean. create returns one shared instance, which
 * InstanceHolder builds when first accessed. get boxes the result of provide, and provide
 * delegates to KeyModule.provide, so the value is true.
 */
package store.denco.assembler.feature.print;

import dagger.internal.Factory;

public final class PrintViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PrintViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PrintViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final PrintViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PrintViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
