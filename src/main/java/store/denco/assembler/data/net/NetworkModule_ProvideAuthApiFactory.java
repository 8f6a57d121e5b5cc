/*
 * Dagger factory for AuthApi, which passes a Retrofit from its provider to
 * NetworkModule.provideAuthApi.
 */
package store.denco.assembler.data.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

import store.denco.assembler.data.net.api.AuthApi;

/**
 * Supplies AuthApi from Retrofit. Nothing is cached here; the component scopes the binding.
 */
public final class NetworkModule_ProvideAuthApiFactory implements Factory<AuthApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideAuthApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AuthApi get() {
    // TokenAuthenticator reaches AuthApi through a Provider, so this runs only when a token
    // refresh first needs AuthApi.
    return provideAuthApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideAuthApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideAuthApiFactory(retrofitProvider);
  }

  /**
   * checkNotNullFromProvides turns a null result from the module into an exception.
   */
  public static AuthApi provideAuthApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAuthApi(retrofit));
  }
}
