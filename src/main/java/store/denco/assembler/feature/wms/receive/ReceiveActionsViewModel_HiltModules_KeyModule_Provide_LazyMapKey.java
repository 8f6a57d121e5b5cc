/*
 * Holds the fully qualified class name used as the lazy map key for the KeyModule entry of
 * ReceiveActionsViewModel.
 */
package store.denco.assembler.feature.wms.receive;

public final class ReceiveActionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ReceiveActionsViewModel keepFieldType = null;

  /**
   * This includes lazy map key
   *
   */
  public static String lazyClassKeyName = "store.denco.assembler.feature.wms.receive.ReceiveActionsViewModel";
}
