/*
 * Names the BindsModule map key class as a string, which must match WmsContainersViewModel's
 * package and class name.
 */
package store.denco.assembler.feature.wms;

public final class WmsContainersViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "store.denco.assembler.feature.wms.WmsContainersViewModel";

  static WmsContainersViewModel keepFieldType;
}
