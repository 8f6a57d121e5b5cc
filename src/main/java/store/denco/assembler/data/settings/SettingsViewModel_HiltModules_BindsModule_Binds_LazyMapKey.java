/*
 * Holds the class-name string that keys BindsModule's map entry. The keepFieldType field keeps
 * SettingsViewModel referenced.
 */
package store.denco.assembler.data.settings;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SettingsViewModel keepFieldType = null;

  public static String lazyClassKeyName =
      "store.denco.assembler.data.settings.SettingsViewModel";
}
