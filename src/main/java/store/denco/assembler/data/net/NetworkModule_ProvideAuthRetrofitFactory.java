/*
 * Dagger factory that pairs the main OkHttp client with the shared Json and hands both to
 * NetworkModule.provideAuthRetrofit.
 */
package store.denco.assembler.data.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Retrofit on BASE_URL_AUTH over the main client.
 */
public final class NetworkModule_ProvideAuthRetrofitFactory implements Factory<Retrofit> {
  /**
   * Yields the main client, whose authenticator in turn needs the AuthApi built from this
   * Retrofit.
   */
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  private NetworkModule_ProvideAuthRetrofitFactory(Provider<OkHttpClient> clientProvider, Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public Retrofit get() {
    // Resolves both dependencies on each call and returns whatever the module builds.
    return provideAuthRetrofit(clientProvider.get(), jsonProvider.get());
  }

  public static NetworkModule_ProvideAuthRetrofitFactory create(Provider<OkHttpClient> clientProvider, Provider<Json> jsonProvider) {
    return new NetworkModule_ProvideAuthRetrofitFactory(clientProvider, jsonProvider);
  }

  /**
   * If the module gives back null, this throws instead of returning it.
   */
  public static Retrofit provideAuthRetrofit(OkHttpClient client, Json json) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAuthRetrofit(client, json));
  }
}
