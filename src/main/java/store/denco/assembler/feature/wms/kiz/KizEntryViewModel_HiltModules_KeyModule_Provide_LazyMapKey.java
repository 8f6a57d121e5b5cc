/*
 * Holds the fully qualified class name used as the lazy map key for the KeyModule entry of
 * KizEntryViewModel.
 */
package store.denco.assembler.feature.wms.kiz;

public final class KizEntryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static KizEntryViewModel keepFieldType = null;

  /**
   * This includes lazy map key
   *
   */
  public static String lazyClassKeyName = "store.denco.assembler.feature.wms.kiz.KizEntryViewModel";
}
