/*
 * Holds the SuppliesViewModel class name as the string key for the binds map entry.
 */
package store.denco.assembler.feature.supplies;

public final class SuppliesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "store.denco.assembler.feature.supplies.SuppliesViewModel";

  static SuppliesViewModel keepFieldType;
}
