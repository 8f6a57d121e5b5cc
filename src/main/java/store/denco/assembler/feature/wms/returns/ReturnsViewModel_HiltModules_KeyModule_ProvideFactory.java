/*
 * Supplies the true flag that KeyModule registers for ReturnsViewModel. create always returns one
 * shared instance from a holder class, which Java initializes only on first use. get boxes the
 * result of KeyModule.provide.
 */
package store.denco.assembler.feature.wms.returns;

import dagger.internal.Factory;

public final class ReturnsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ReturnsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ReturnsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ReturnsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReturnsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
