/*
 * Supplies a WmsAssemblyApi: get asks the Retrofit provider for an instance and passes it to
 * NetworkModule.INSTANCE.provideWmsAssemblyApi. The static provideWmsAssemblyApi lets a caller
 * skip the provider and pass a Retrofit directly.
 */
package store.denco.assembler.data.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

import store.denco.assembler.data.net.api.WmsAssemblyApi;

public final class NetworkModule_ProvideWmsAssemblyApiFactory implements Factory<WmsAssemblyApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideWmsAssemblyApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public WmsAssemblyApi get() {
    return provideWmsAssemblyApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideWmsAssemblyApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideWmsAssemblyApiFactory(retrofitProvider);
  }

  public static WmsAssemblyApi provideWmsAssemblyApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws on a null return, so a null WmsAssemblyApi fails here and
    // does not reach the code that uses it.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideWmsAssemblyApi(retrofit));
  }
}
