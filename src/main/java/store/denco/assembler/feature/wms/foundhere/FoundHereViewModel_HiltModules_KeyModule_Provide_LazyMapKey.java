/*
 * Keeps the fully qualified FoundHereViewModel class name as a string, matching the KeyModule map
 * key.
 */
package store.denco.assembler.feature.wms.foundhere;

public final class FoundHereViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "store.denco.assembler.feature.wms.foundhere.FoundHereViewModel";

  static FoundHereViewModel keepFieldType;
}
