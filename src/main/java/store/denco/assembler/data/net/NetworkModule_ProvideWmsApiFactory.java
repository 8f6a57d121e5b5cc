/*
 * Supplies a WmsApi by taking a Retrofit from the injected provider on each get call and passing
 * it to NetworkModule.INSTANCE.provideWmsApi. The static create builds the factory around that
 * provider.
 */
package store.denco.assembler.data.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

import store.denco.assembler.data.net.api.WmsApi;

public final class NetworkModule_ProvideWmsApiFactory implements Factory<WmsApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideWmsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public WmsApi get() {
    return provideWmsApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideWmsApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideWmsApiFactory(retrofitProvider);
  }

  public static WmsApi provideWmsApi(Retrofit retrofit) {
    // A null result from the module method is rejected here rather than handed on.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideWmsApi(retrofit));
  }
}
