/*
 * Gives the BindsModule map entry OrdersViewModel's fully qualified class name as its string key.
 */
package store.denco.assembler.feature.orders;

public final class OrdersViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static store.denco.assembler.feature.orders.OrdersViewModel keepFieldType;

  public static String lazyClassKeyName = "store.denco.assembler.feature.orders.OrdersViewModel";
}
