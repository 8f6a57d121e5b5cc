/*
 * Gives the class name that keys the KeyModule map entry, next to a field of OutboxStatusViewModel
 * type.
 */
package store.denco.assembler.ui.nav;

public final class OutboxStatusViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static OutboxStatusViewModel keepFieldType;

  public static String lazyClassKeyName = "store.denco.assembler.ui.nav.OutboxStatusViewModel";
}
