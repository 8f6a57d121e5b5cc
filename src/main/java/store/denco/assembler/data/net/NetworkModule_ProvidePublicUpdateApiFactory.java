/*
 * Dagger factory for PublicUpdateApi, built from the public Retrofit that its provider hands in.
 */
package store.denco.assembler.data.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

import store.denco.assembler.data.net.api.PublicUpdateApi;

/**
 * Supplies PublicUpdateApi from Retrofit. Nothing is cached here; the component scopes the binding.
 */
public final class NetworkModule_ProvidePublicUpdateApiFactory implements Factory<PublicUpdateApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvidePublicUpdateApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PublicUpdateApi get() {
    // The provider is queried on each call, so the API always talks through the client without the
    // auth interceptor or authenticator.
    return providePublicUpdateApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvidePublicUpdateApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvidePublicUpdateApiFactory(retrofitProvider);
  }

  /**
   * The component can call this directly; a null from the module throws.
   */
  public static PublicUpdateApi providePublicUpdateApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePublicUpdateApi(retrofit));
  }
}
