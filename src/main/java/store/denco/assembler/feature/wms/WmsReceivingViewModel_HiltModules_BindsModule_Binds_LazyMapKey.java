package store.denco.assembler.feature.wms;

public final class WmsReceivingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Holds the backing type and class name of the lazy map key for WmsReceivingViewModel.
  static WmsReceivingViewModel keepFieldType;

  /**
   * Map lookups use this string, so it must equal the class's full name.
   */
  public static String lazyClassKeyName = "store.denco.assembler.feature.wms.WmsReceivingViewModel";
}
