/*
 * Dagger factory for OrdersApi, which feeds the Retrofit from its provider to
 * NetworkModule.provideOrdersApi.
 */
package store.denco.assembler.data.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

import store.denco.assembler.data.net.api.OrdersApi;

/**
 * Supplies OrdersApi from Retrofit. Nothing is cached here; the component scopes the binding.
 */
public final class NetworkModule_ProvideOrdersApiFactory implements Factory<OrdersApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideOrdersApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public OrdersApi get() {
    // A Retrofit is taken from the provider each time, and a new OrdersApi is created from it.
    return provideOrdersApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideOrdersApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideOrdersApiFactory(retrofitProvider);
  }

  /**
   * Static path used by the component; a null from the module is turned into an exception.
   */
  public static OrdersApi provideOrdersApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOrdersApi(retrofit));
  }
}
