/*
 * Dagger factory for the @Named("public") Retrofit, which combines the unauthenticated client with
 * the shared Json.
 */
package store.denco.assembler.data.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Retrofit for the update endpoints over the public client.
 */
public final class NetworkModule_ProvidePublicRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  private NetworkModule_ProvidePublicRetrofitFactory(Provider<OkHttpClient> clientProvider, Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public Retrofit get() {
    // Reads both providers afresh and lets the module build the Retrofit on BASE_URL_PUBLIC.
    return providePublicRetrofit(clientProvider.get(), jsonProvider.get());
  }

  public static NetworkModule_ProvidePublicRetrofitFactory create(Provider<OkHttpClient> clientProvider, Provider<Json> jsonProvider) {
    return new NetworkModule_ProvidePublicRetrofitFactory(clientProvider, jsonProvider);
  }

  /**
   * A null from the module is rejected with an exception.
   */
  public static Retrofit providePublicRetrofit(OkHttpClient client, Json json) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePublicRetrofit(client, json));
  }
}
