/*
 * Supplies KeyModule's constant true to Dagger: create returns one shared instance from a holder
 * class that is initialized on first use, and both get and provide delegate to KeyModule.provide.
 */
package store.denco.assembler.feature.orders;

import dagger.internal.Factory;

public final class OrdersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static OrdersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OrdersViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final OrdersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OrdersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
