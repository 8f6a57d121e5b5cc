/*
 * Gives the class name that keys the KeyModule marker entry, alongside a field typed as that
 * class.
 */
package store.denco.assembler.feature.wms.stocktake;

public final class WmsStocktakeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static WmsStocktakeViewModel keepFieldType;

  public static String lazyClassKeyName = "store.denco.assembler.feature.wms.stocktake.WmsStocktakeViewModel";
}
