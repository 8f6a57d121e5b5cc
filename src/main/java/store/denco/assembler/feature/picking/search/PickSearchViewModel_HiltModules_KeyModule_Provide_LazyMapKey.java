/*
 * Key-module counterpart: the same class-name string and the same type reference.
 */
package store.denco.assembler.feature.picking.search;

public final class PickSearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "store.denco.assembler.feature.picking.search.PickSearchViewModel";

  static PickSearchViewModel keepFieldType;
}
