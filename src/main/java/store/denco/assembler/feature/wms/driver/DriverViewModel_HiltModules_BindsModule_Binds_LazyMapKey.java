/*
 * Holds the fully qualified DriverViewModel class name as a string matching the BindsModule map
 * key.
 */
package store.denco.assembler.feature.wms.driver;

public final class DriverViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "store.denco.assembler.feature.wms.driver.DriverViewModel";

  static DriverViewModel keepFieldType;
}
