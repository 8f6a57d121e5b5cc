/*
 * Supplies the true flag that KeyModule registers for StockRemoveViewModel. create always returns
 * one shared instance from a holder class, which Java initializes only on first use. get boxes the
 * result of KeyModule.provide.
 */
package store.denco.assembler.feature.wms.remove;

import dagger.internal.Factory;

public final class StockRemoveViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StockRemoveViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StockRemoveViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final StockRemoveViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StockRemoveViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
