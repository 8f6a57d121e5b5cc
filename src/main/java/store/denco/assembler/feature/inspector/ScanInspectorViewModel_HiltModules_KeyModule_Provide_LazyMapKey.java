/*
 * Holds ScanInspectorViewModel's fully qualified class name as the string key for its boolean map
 * entry.
 */
package store.denco.assembler.feature.inspector;

public final class ScanInspectorViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "store.denco.assembler.feature.inspector.ScanInspectorViewModel";

  @SuppressWarnings("unused")
  static ScanInspectorViewModel keepFieldType;
}
