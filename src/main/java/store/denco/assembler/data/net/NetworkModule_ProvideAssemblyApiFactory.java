/*
 * Dagger factory for the AssemblyApi binding. It keeps the Retrofit provider that Dagger wires in
 * and defers to NetworkModule.provideAssemblyApi.
 */
package store.denco.assembler.data.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

import store.denco.assembler.data.net.api.AssemblyApi;

/**
 * Supplies AssemblyApi from Retrofit. Nothing is cached here; the component scopes the binding.
 */
public final class NetworkModule_ProvideAssemblyApiFactory implements Factory<AssemblyApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideAssemblyApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AssemblyApi get() {
    // Asks the provider for a Retrofit on every call and builds the API from it.
    return provideAssemblyApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideAssemblyApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideAssemblyApiFactory(retrofitProvider);
  }

  /**
   * Static entry point that the component can call directly; if the module returns null,
   * checkNotNullFromProvides throws.
   */
  public static AssemblyApi provideAssemblyApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideAssemblyApi(retrofit));
  }
}
