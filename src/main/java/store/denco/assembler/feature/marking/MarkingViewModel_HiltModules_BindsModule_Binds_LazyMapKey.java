/*
 * Holds MarkingViewModel's fully qualified class name as the string key for its ViewModel map
 * binding.
 */
package store.denco.assembler.feature.marking;

public final class MarkingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "store.denco.assembler.feature.marking.MarkingViewModel";

  @SuppressWarnings("unused")
  static MarkingViewModel keepFieldType;
}
