/*
 * Returns the constant true contributed by KeyModule for InventoryViewModel; get and the static
 * provide both forward to KeyModule.provide, and create hands out one shared factory.
 */
package store.denco.assembler.feature.wms.inventory;

import dagger.internal.Factory;

public final class InventoryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static InventoryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return InventoryViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder delays building the shared instance until create first runs.
   */
  private static final class InstanceHolder {
    static final InventoryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InventoryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
