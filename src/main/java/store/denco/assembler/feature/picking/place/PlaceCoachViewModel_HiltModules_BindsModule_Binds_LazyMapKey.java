/*
 * Holds the class-name string used as the lazy key for the binds entry, plus a field that
 * references the view model type.
 */
package store.denco.assembler.feature.picking.place;

public final class PlaceCoachViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "store.denco.assembler.feature.picking.place.PlaceCoachViewModel";

  static PlaceCoachViewModel keepFieldType;
}
