/*
 * Holds the UpdateViewModel class name as the string key for the provide map entry.
 */
package store.denco.assembler.feature.update;

public final class UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "store.denco.assembler.feature.update.UpdateViewModel";

  static UpdateViewModel keepFieldType;
}
