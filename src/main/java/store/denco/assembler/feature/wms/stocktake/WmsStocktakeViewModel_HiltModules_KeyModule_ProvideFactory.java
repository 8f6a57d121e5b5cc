/*
 * Exposes KeyModule's true marker to Dagger as a Factory<Boolean>. The factory holds no state, so
 * one shared instance serves every caller of create.
 */
package store.denco.assembler.feature.wms.stocktake;

import dagger.internal.Factory;

public final class WmsStocktakeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WmsStocktakeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WmsStocktakeViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays building that instance until create first runs, and class
   * initialization guarantees it is built only once.
   */
  private static final class InstanceHolder {
    static final WmsStocktakeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WmsStocktakeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
