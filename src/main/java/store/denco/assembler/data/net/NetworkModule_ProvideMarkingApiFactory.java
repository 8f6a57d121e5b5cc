/*
 * Dagger factory for MarkingApi that takes the client and Json rather than a Retrofit, because
 * NetworkModule builds the Retrofit inside provideMarkingApi.
 */
package store.denco.assembler.data.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import store.denco.assembler.data.net.api.MarkingApi;

/**
 * MarkingApi builds its own Retrofit from the main client and Json.
 */
public final class NetworkModule_ProvideMarkingApiFactory implements Factory<MarkingApi> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  private NetworkModule_ProvideMarkingApiFactory(Provider<OkHttpClient> clientProvider, Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public MarkingApi get() {
    // Each call creates a fresh Retrofit on the relay URL and a new MarkingApi from it.
    return provideMarkingApi(clientProvider.get(), jsonProvider.get());
  }

  public static NetworkModule_ProvideMarkingApiFactory create(Provider<OkHttpClient> clientProvider, Provider<Json> jsonProvider) {
    return new NetworkModule_ProvideMarkingApiFactory(clientProvider, jsonProvider);
  }

  /**
   * checkNotNullFromProvides turns a null module result into an exception.
   */
  public static MarkingApi provideMarkingApi(OkHttpClient client, Json json) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideMarkingApi(client, json));
  }
}
