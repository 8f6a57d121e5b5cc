/*
 * Gives PutawayCartViewModel's fully qualified class name as the string key for the ViewModel map
 * binding.
 */
package store.denco.assembler.feature.wms.returns;

public final class PutawayCartViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PutawayCartViewModel keepFieldType;

  public static String lazyClassKeyName =
      "store.denco.assembler.feature.wms.returns.PutawayCartViewModel";
}
