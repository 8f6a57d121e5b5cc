/*
 * Dagger factory for BalanceApi. It pulls a Retrofit from its provider and lets
 * NetworkModule.provideBalanceApi create the interface.
 */
package store.denco.assembler.data.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

import store.denco.assembler.data.net.api.BalanceApi;

/**
 * Supplies BalanceApi from Retrofit. Nothing is cached here; the component scopes the binding.
 */
public final class NetworkModule_ProvideBalanceApiFactory implements Factory<BalanceApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideBalanceApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BalanceApi get() {
    // Nothing is kept between calls; each call reads the provider and creates the API again.
    return provideBalanceApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideBalanceApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideBalanceApiFactory(retrofitProvider);
  }

  /**
   * Static route used by the component, and a null from the module makes it throw.
   */
  public static BalanceApi provideBalanceApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideBalanceApi(retrofit));
  }
}
