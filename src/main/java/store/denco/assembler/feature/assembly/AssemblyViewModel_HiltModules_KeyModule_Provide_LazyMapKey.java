/*
 * Stores AssemblyViewModel's fully qualified name as KeyModule's lazy class key string, with
 * keepFieldType naming the type itself.
 */
package store.denco.assembler.feature.assembly;

public final class AssemblyViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "store.denco.assembler.feature.assembly.AssemblyViewModel";

  static AssemblyViewModel keepFieldType;
}
