/*
 * Gives the full ClientStocktakeViewModel class name that serves as the string key for the key-map
 * entry; keepFieldType names the same type.
 */
package store.denco.assembler.feature.wms.clientstocktake;

public final class ClientStocktakeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "store.denco.assembler.feature.wms.clientstocktake.ClientStocktakeViewModel".intern();

  static ClientStocktakeViewModel keepFieldType;
}
