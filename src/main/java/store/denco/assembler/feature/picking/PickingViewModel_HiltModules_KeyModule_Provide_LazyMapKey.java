/*
 * Gives the KeyModule map entry PickingViewModel's fully qualified class name as its string key.
 */
package store.denco.assembler.feature.picking;

public final class PickingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static store.denco.assembler.feature.picking.PickingViewModel keepFieldType;

  public static String lazyClassKeyName = "store.denco.assembler.feature.picking.PickingViewModel";
}
