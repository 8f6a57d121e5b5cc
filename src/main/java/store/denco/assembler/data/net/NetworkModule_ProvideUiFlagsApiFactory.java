/*
 * Supplies a UiFlagsApi by asking the injected provider for a Retrofit on each get call and
 * passing it to NetworkModule.INSTANCE.provideUiFlagsApi. The static create method builds the
 * factory, and provideUiFlagsApi can also be called directly with a ready Retrofit.
 */
package store.denco.assembler.data.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

import store.denco.assembler.data.net.api.UiFlagsApi;

public final class NetworkModule_ProvideUiFlagsApiFactory implements Factory<UiFlagsApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetworkModule_ProvideUiFlagsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public UiFlagsApi get() {
    return provideUiFlagsApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideUiFlagsApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideUiFlagsApiFactory(retrofitProvider);
  }

  public static UiFlagsApi provideUiFlagsApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws if the module method returns null, so callers never receive
    // a null UiFlagsApi.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideUiFlagsApi(retrofit));
  }
}
