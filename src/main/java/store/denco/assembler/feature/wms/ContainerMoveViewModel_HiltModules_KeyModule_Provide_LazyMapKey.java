/*
 * Names the KeyModule map key class as a string, which must match ContainerMoveViewModel's package
 * and class name.
 */
package store.denco.assembler.feature.wms;

public final class ContainerMoveViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "store.denco.assembler.feature.wms.ContainerMoveViewModel";

  static ContainerMoveViewModel keepFieldType;
}
