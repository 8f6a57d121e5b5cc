/*
 * Supplies the true flag that KeyModule registers for ReceiveWorkViewModel. create always returns
 * one shared instance from a holder class, which Java initializes only on first use. get boxes the
 * result of KeyModule.provide.
 */
package store.denco.assembler.feature.wms.receive;

import dagger.internal.Factory;

public final class ReceiveWorkViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ReceiveWorkViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ReceiveWorkViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ReceiveWorkViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ReceiveWorkViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
