/*
 * Dagger factory for PrintApi that passes its provider's Retrofit on to
 * NetworkModule.providePrintApi.
 */
package store.denco.assembler.data.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

import store.denco.assembler.data.net.api.PrintApi;

/**
 * Supplies PrintApi from Retrofit. Nothing is cached here; the component scopes the binding.
 */
public final class NetworkModule_ProvidePrintApiFactory implements Factory<PrintApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvidePrintApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PrintApi get() {
    // Queries the provider on every call and hands the Retrofit to the static method.
    return providePrintApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvidePrintApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvidePrintApiFactory(retrofitProvider);
  }

  /**
   * Null from the module makes checkNotNullFromProvides throw.
   */
  public static PrintApi providePrintApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePrintApi(retrofit));
  }
}
