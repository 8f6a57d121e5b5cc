/*
 * Dagger factory that builds the @CanonRetrofit instance from the main OkHttp client and the
 * shared Json, by way of NetworkModule.provideCanonRetrofit.
 */
package store.denco.assembler.data.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Retrofit on BASE_URL_CANON over the main client.
 */
public final class NetworkModule_ProvideCanonRetrofitFactory implements Factory<Retrofit> {
  /**
   * Supplies the main client, so canon calls carry the interceptor and the 401 authenticator.
   */
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  private NetworkModule_ProvideCanonRetrofitFactory(Provider<OkHttpClient> clientProvider, Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are queried anew on each call, and the module then builds a new Retrofit.
    return provideCanonRetrofit(clientProvider.get(), jsonProvider.get());
  }

  public static NetworkModule_ProvideCanonRetrofitFactory create(Provider<OkHttpClient> clientProvider, Provider<Json> jsonProvider) {
    // The only way to get an instance, because the constructor is private.
    return new NetworkModule_ProvideCanonRetrofitFactory(clientProvider, jsonProvider);
  }

  /**
   * Throws if the module returns null.
   */
  public static Retrofit provideCanonRetrofit(OkHttpClient client, Json json) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideCanonRetrofit(client, json));
  }
}
