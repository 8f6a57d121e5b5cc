/*
 * Gives StockRemoveViewModel's fully qualified class name as the string key for the ViewModel map
 * binding.
 */
package store.denco.assembler.feature.wms.remove;

public final class StockRemoveViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static StockRemoveViewModel keepFieldType;

  public static String lazyClassKeyName =
      "store.denco.assembler.feature.wms.remove.StockRemoveViewModel";
}
