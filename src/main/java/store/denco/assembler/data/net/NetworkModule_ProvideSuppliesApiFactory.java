/*
 * Dagger factory for SuppliesApi, which forwards its provider's Retrofit to
 * NetworkModule.provideSuppliesApi.
 */
package store.denco.assembler.data.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

import store.denco.assembler.data.net.api.SuppliesApi;

/**
 * Supplies SuppliesApi from Retrofit. Nothing is cached here; the component scopes the binding.
 */
public final class NetworkModule_ProvideSuppliesApiFactory implements Factory<SuppliesApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideSuppliesApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SuppliesApi get() {
    // Fetches the Retrofit anew on every call and creates the interface from it.
    return provideSuppliesApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideSuppliesApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideSuppliesApiFactory(retrofitProvider);
  }

  /**
   * checkNotNullFromProvides turns a null from the module into an exception instead of a null
   * binding.
   */
  public static SuppliesApi provideSuppliesApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideSuppliesApi(retrofit));
  }
}
