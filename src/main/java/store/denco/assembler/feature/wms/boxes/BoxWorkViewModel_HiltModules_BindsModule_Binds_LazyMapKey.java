/*
 * Gives the full BoxWorkViewModel class name that serves as the string key for the binds-map
 * entry; keepFieldType names the same type.
 */
package store.denco.assembler.feature.wms.boxes;

public final class BoxWorkViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "store.denco.assembler.feature.wms.boxes.BoxWorkViewModel".intern();

  static BoxWorkViewModel keepFieldType;
}
