/*
 * Dagger factory for ScanApi. It gives the Retrofit from its provider to
 * NetworkModule.provideScanApi.
 */
package store.denco.assembler.data.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

import store.denco.assembler.data.net.api.ScanApi;

/**
 * Supplies ScanApi from Retrofit. Nothing is cached here; the component scopes the binding.
 */
public final class NetworkModule_ProvideScanApiFactory implements Factory<ScanApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideScanApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ScanApi get() {
    // Each call draws a Retrofit and returns a newly created ScanApi.
    return provideScanApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideScanApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideScanApiFactory(retrofitProvider);
  }

  /**
   * Static route for the component, and a null module result throws.
   */
  public static ScanApi provideScanApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideScanApi(retrofit));
  }
}
