/*
 * Holds the fully qualified DriverViewModel class name as a string matching the KeyModule map key.
 */
package store.denco.assembler.feature.wms.driver;

public final class DriverViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "store.denco.assembler.feature.wms.driver.DriverViewModel";

  static DriverViewModel keepFieldType;
}
