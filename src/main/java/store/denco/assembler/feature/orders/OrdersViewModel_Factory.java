/*
 * Builds OrdersViewModel objects for Dagger: create wraps providers for the repository, the
 * exception handler and the Context, and each get() reads all three and passes them to the static
 * newInstance, which code already holding the dependencies can also call directly.
 */
package store.denco.assembler.feature.orders;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.core.AppCoroutineExceptionHandler;
import store.denco.assembler.data.orders.OrdersRepository;

public final class OrdersViewModel_Factory implements Factory<OrdersViewModel> {
  private final Provider<OrdersRepository> ordersRepositoryProvider;

  private final Provider<AppCoroutineExceptionHandler> appExceptionHandlerProvider;

  private final Provider<Context> contextProvider;

  /**
   * Only stores the providers; nothing is read until get(), so building the factory creates none
   * of the dependencies.
   */
  private OrdersViewModel_Factory(Provider<OrdersRepository> ordersRepositoryProvider,
      Provider<AppCoroutineExceptionHandler> appExceptionHandlerProvider,
      Provider<Context> contextProvider) {
    this.ordersRepositoryProvider = ordersRepositoryProvider;
    this.appExceptionHandlerProvider = appExceptionHandlerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public OrdersViewModel get() {
    // Each call asks every provider again, so a new view model is built per call with whatever
    // instances the providers then return.
    return newInstance(ordersRepositoryProvider.get(), appExceptionHandlerProvider.get(), contextProvider.get());
  }

  public static OrdersViewModel_Factory create(
      Provider<OrdersRepository> ordersRepositoryProvider,
      Provider<AppCoroutineExceptionHandler> appExceptionHandlerProvider,
      Provider<Context> contextProvider) {
    return new OrdersViewModel_Factory(ordersRepositoryProvider, appExceptionHandlerProvider, contextProvider);
  }

  public static OrdersViewModel newInstance(OrdersRepository ordersRepository,
      AppCoroutineExceptionHandler appExceptionHandler, Context context) {
    return new OrdersViewModel(ordersRepository, appExceptionHandler, context);
  }
}
