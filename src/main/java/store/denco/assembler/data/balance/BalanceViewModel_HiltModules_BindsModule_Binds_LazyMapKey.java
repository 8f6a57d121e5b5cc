/*
 * Holds BalanceViewModel's fully qualified name as a string map key, plus a static field of that
 * type named keepFieldType.
 */
package store.denco.assembler.data.balance;

public final class BalanceViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static store.denco.assembler.data.balance.BalanceViewModel keepFieldType;

  public static String lazyClassKeyName = "store.denco.assembler.data.balance.BalanceViewModel";
}
