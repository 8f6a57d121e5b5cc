package store.denco.assembler.feature.wms;

public final class WmsStockViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Holds the backing type and class name of the lazy map key for WmsStockViewModel.
  static WmsStockViewModel keepFieldType;

  /**
   * Map lookups use this string, so it must equal the class's full name.
   */
  public static String lazyClassKeyName = "store.denco.assembler.feature.wms.WmsStockViewModel";
}
