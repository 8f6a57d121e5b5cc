/*
 * Holds BarcodeViewModel's fully qualified class name as the string key for its ViewModel map
 * binding.
 */
package store.denco.assembler.feature.barcode;

public final class BarcodeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "store.denco.assembler.feature.barcode.BarcodeViewModel";

  @SuppressWarnings("unused")
  static BarcodeViewModel keepFieldType;
}
