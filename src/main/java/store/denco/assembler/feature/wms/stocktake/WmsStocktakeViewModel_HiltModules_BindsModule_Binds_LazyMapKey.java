/*
 * Gives the fully qualified class name that keys the BindsModule map entry, next to a field of
 * that class type.
 */
package store.denco.assembler.feature.wms.stocktake;

public final class WmsStocktakeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static WmsStocktakeViewModel keepFieldType;

  public static String lazyClassKeyName = "store.denco.assembler.feature.wms.stocktake.WmsStocktakeViewModel";
}
