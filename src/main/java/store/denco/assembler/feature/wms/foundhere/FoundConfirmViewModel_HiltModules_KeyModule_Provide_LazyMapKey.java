/*
 * Keeps the fully qualified FoundConfirmViewModel class name as a string, matching the KeyModule
 * map key.
 */
package store.denco.assembler.feature.wms.foundhere;

public final class FoundConfirmViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "store.denco.assembler.feature.wms.foundhere.FoundConfirmViewModel";

  static FoundConfirmViewModel keepFieldType;
}
