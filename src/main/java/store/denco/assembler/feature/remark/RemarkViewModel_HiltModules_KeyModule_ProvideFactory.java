/*
 * Supplies KeyModule's flag to Dagger as a Boolean. create returns one shared instance, which
 * InstanceHolder builds when first accessed. get boxes the result of provide, and provide
 * delegates to KeyModule.provide, so the value is true.
 */
package store.denco.assembler.feature.remark;

import dagger.internal.Factory;

public final class RemarkViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RemarkViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RemarkViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final RemarkViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RemarkViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
