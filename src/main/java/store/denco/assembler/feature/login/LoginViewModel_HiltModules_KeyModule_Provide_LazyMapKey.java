/*
 * Holds LoginViewModel's fully qualified class name as the string key for its boolean map entry.
 */
package store.denco.assembler.feature.login;

public final class LoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "store.denco.assembler.feature.login.LoginViewModel";

  @SuppressWarnings("unused")
  static LoginViewModel keepFieldType;
}
