/*
 * Dagger factory for BarcodeApi, which turns a Retrofit from its provider into the interface
 * through NetworkModule.provideBarcodeApi.
 */
package store.denco.assembler.data.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

import store.denco.assembler.data.net.api.BarcodeApi;

/**
 * Supplies BarcodeApi from Retrofit. Nothing is cached here; the component scopes the binding.
 */
public final class NetworkModule_ProvideBarcodeApiFactory implements Factory<BarcodeApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideBarcodeApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BarcodeApi get() {
    // Reads the Retrofit provider on every call and forwards the result to the static method.
    return provideBarcodeApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideBarcodeApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideBarcodeApiFactory(retrofitProvider);
  }

  /**
   * checkNotNullFromProvides rejects a null module result with an exception.
   */
  public static BarcodeApi provideBarcodeApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideBarcodeApi(retrofit));
  }
}
