/*
 * Builds the Retrofit used for the WMS APIs by combining an OkHttpClient and a kotlinx Json
 * instance, each taken from its own provider. get resolves both on every call and delegates to
 * NetworkModule.INSTANCE.provideWmsRetrofit, and create only wires the two providers in.
 */
package store.denco.assembler.data.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideWmsRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  private NetworkModule_ProvideWmsRetrofitFactory(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public Retrofit get() {
    // The client is resolved before the Json, matching the parameter order of provideWmsRetrofit.
    return provideWmsRetrofit(clientProvider.get(), jsonProvider.get());
  }

  public static NetworkModule_ProvideWmsRetrofitFactory create(
      Provider<OkHttpClient> clientProvider, Provider<Json> jsonProvider) {
    return new NetworkModule_ProvideWmsRetrofitFactory(clientProvider, jsonProvider);
  }

  public static Retrofit provideWmsRetrofit(OkHttpClient client, Json json) {
    // A null Retrofit from the module method makes this call throw instead of returning.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideWmsRetrofit(client, json));
  }
}
