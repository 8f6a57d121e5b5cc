/*
 * Holds the class name that keys the KeyModule entry, with a field of that class type.
 */
package store.denco.assembler.ui.nav;

public final class AccessViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AccessViewModel keepFieldType;

  public static String lazyClassKeyName = "store.denco.assembler.ui.nav.AccessViewModel";
}
