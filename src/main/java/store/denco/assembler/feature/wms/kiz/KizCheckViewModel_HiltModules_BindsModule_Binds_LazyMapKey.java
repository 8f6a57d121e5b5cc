/*
 * Holds the fully qualified class name used as the lazy map key for the Binds entry of
 * KizCheckViewModel.
 */
package store.denco.assembler.feature.wms.kiz;

public final class KizCheckViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static KizCheckViewModel keepFieldType = null;

  /**
   * This includes lazy map key
   *
   */
  public static String lazyClassKeyName = "store.denco.assembler.feature.wms.kiz.KizCheckViewModel";
}
