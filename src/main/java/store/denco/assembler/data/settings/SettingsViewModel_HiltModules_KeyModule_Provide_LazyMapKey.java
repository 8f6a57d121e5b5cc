/*
 * Holds the same class-name key as the BindsModule holder, here used for KeyModule's boolean map
 * entry.
 */
package store.denco.assembler.data.settings;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SettingsViewModel keepFieldType = null;

  public static String lazyClassKeyName =
      "store.denco.assembler.data.settings.SettingsViewModel";
}
