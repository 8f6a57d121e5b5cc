/*
 * Keeps the fully qualified FoundHereViewModel class name as a string, matching the BindsModule
 * map key.
 */
package store.denco.assembler.feature.wms.foundhere;

public final class FoundHereViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "store.denco.assembler.feature.wms.foundhere.FoundHereViewModel";

  static FoundHereViewModel keepFieldType;
}
