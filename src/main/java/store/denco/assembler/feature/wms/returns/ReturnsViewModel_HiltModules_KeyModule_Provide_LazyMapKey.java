/*
 * Gives ReturnsViewModel's fully qualified class name as the string key for the Boolean flag
 * binding.
 */
package store.denco.assembler.feature.wms.returns;

public final class ReturnsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ReturnsViewModel keepFieldType;

  public static String lazyClassKeyName =
      "store.denco.assembler.feature.wms.returns.ReturnsViewModel";
}
