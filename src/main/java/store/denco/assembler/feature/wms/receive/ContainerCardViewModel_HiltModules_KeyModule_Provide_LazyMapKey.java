/*
 * Holds the fully qualified class name used as the lazy map key for the KeyModule entry of
 * ContainerCardViewModel.
 */
package store.denco.assembler.feature.wms.receive;

public final class ContainerCardViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ContainerCardViewModel keepFieldType = null;

  /**
   * This includes lazy map key
   *
   */
  public static String lazyClassKeyName = "store.denco.assembler.feature.wms.receive.ContainerCardViewModel";
}
