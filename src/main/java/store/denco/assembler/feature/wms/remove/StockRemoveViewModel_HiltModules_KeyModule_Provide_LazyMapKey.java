/*
 * Gives StockRemoveViewModel's fully qualified class name as the string key for the Boolean flag
 * binding.
 */
package store.denco.assembler.feature.wms.remove;

public final class StockRemoveViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static StockRemoveViewModel keepFieldType;

  public static String lazyClassKeyName =
      "store.denco.assembler.feature.wms.remove.StockRemoveViewModel";
}
