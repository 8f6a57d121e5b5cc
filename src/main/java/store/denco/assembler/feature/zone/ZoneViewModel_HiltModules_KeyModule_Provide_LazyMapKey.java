/*
 * Supplies the class name used as the KeyModule map key, next to a field of ZoneViewModel type.
 */
package store.denco.assembler.feature.zone;

public final class ZoneViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ZoneViewModel keepFieldType;

  public static String lazyClassKeyName = "store.denco.assembler.feature.zone.ZoneViewModel";
}
