/*
 * Gives ReceiveWorkViewModel's fully qualified class name as the string key for the Boolean flag
 * binding.
 */
package store.denco.assembler.feature.wms.receive;

public final class ReceiveWorkViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ReceiveWorkViewModel keepFieldType;

  public static String lazyClassKeyName =
      "store.denco.assembler.feature.wms.receive.ReceiveWorkViewModel";
}
