/*
 * Creates an OrdersRepository from an OrdersApi, a WmsAssemblyApi and a Context, each taken from
 * its own provider. create stores the three providers; get resolves all three on each call and
 * hands them to newInstance, which constructs a new repository.
 */
package store.denco.assembler.data.orders;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.net.api.OrdersApi;
import store.denco.assembler.data.net.api.WmsAssemblyApi;

public final class OrdersRepository_Factory implements Factory<OrdersRepository> {
  private final Provider<OrdersApi> ordersApiProvider;

  private final Provider<WmsAssemblyApi> wmsAssemblyApiProvider;

  private final Provider<Context> contextProvider;

  private OrdersRepository_Factory(Provider<OrdersApi> ordersApiProvider,
      Provider<WmsAssemblyApi> wmsAssemblyApiProvider, Provider<Context> contextProvider) {
    this.ordersApiProvider = ordersApiProvider;
    this.wmsAssemblyApiProvider = wmsAssemblyApiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public OrdersRepository get() {
    // Providers are read in the constructor's parameter order: OrdersApi, then WmsAssemblyApi,
    // then Context; changing the order of the constructor parameters requires changing this call
    // to match.
    return newInstance(ordersApiProvider.get(), wmsAssemblyApiProvider.get(), contextProvider.get());
  }

  public static OrdersRepository_Factory create(Provider<OrdersApi> ordersApiProvider,
      Provider<WmsAssemblyApi> wmsAssemblyApiProvider, Provider<Context> contextProvider) {
    return new OrdersRepository_Factory(ordersApiProvider, wmsAssemblyApiProvider, contextProvider);
  }

  public static OrdersRepository newInstance(OrdersApi ordersApi, WmsAssemblyApi wmsAssemblyApi,
      Context context) {
    // No instance is cached here, so each call yields a separate repository unless the provider
    // holding this factory caches it.
    return new OrdersRepository(ordersApi, wmsAssemblyApi, context);
  }
}
