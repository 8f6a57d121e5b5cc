/*
 * Stores InventoryViewModel's full class name as the string key for its KeyModule map entry.
 */
package store.denco.assembler.feature.wms.inventory;

public final class InventoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static InventoryViewModel keepFieldType;

  public static String lazyClassKeyName = "store.denco.assembler.feature.wms.inventory.InventoryViewModel";
}
