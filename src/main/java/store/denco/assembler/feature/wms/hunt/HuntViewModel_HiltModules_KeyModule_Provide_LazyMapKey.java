/*
 * Stores HuntViewModel's full class name as the string key for its KeyModule map entry.
 */
package store.denco.assembler.feature.wms.hunt;

public final class HuntViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static HuntViewModel keepFieldType;

  public static String lazyClassKeyName = "store.denco.assembler.feature.wms.hunt.HuntViewModel";
}
