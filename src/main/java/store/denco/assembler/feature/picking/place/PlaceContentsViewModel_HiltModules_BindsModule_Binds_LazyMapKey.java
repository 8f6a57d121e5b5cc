/*
 * Stores the class-name key for the binds entry; keepFieldType keeps the view model type
 * referenced.
 */
package store.denco.assembler.feature.picking.place;

public final class PlaceContentsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "store.denco.assembler.feature.picking.place.PlaceContentsViewModel";

  static PlaceContentsViewModel keepFieldType;
}
