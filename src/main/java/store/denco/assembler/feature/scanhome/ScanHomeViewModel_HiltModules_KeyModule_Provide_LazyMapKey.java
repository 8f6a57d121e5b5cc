/*
 * Holds the ScanHomeViewModel class name as the string key for the provide map entry.
 */
package store.denco.assembler.feature.scanhome;

public final class ScanHomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "store.denco.assembler.feature.scanhome.ScanHomeViewModel";

  static ScanHomeViewModel keepFieldType;
}
