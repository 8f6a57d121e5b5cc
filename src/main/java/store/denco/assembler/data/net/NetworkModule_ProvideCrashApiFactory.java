/*
 * Dagger factory for CrashApi. It hands the Retrofit from its provider to
 * NetworkModule.provideCrashApi.
 */
package store.denco.assembler.data.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

import store.denco.assembler.data.net.api.CrashApi;

/**
 * Supplies CrashApi from Retrofit. Nothing is cached here; the component scopes the binding.
 */
public final class NetworkModule_ProvideCrashApiFactory implements Factory<CrashApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideCrashApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CrashApi get() {
    // Each call fetches a Retrofit and asks the module for a CrashApi built on it.
    return provideCrashApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideCrashApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideCrashApiFactory(retrofitProvider);
  }

  /**
   * The component can call this directly; a null from the module raises an exception here.
   */
  public static CrashApi provideCrashApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideCrashApi(retrofit));
  }
}
