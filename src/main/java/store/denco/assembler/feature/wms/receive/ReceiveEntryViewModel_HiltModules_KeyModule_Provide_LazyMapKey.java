/*
 * Holds the fully qualified class name used as the lazy map key for the KeyModule entry of
 * ReceiveEntryViewModel.
 */
package store.denco.assembler.feature.wms.receive;

public final class ReceiveEntryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ReceiveEntryViewModel keepFieldType = null;

  /**
   * This includes lazy map key
   *
   */
  public static String lazyClassKeyName = "store.denco.assembler.feature.wms.receive.ReceiveEntryViewModel";
}
