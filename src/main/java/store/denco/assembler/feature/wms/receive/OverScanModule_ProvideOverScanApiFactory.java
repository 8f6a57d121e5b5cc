/*
 * Produces the OverScanApi binding for Dagger by calling OverScanModule's provider method with a
 * Retrofit taken from the held provider.
 */
package store.denco.assembler.feature.wms.receive;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class OverScanModule_ProvideOverScanApiFactory implements Factory<OverScanApi> {
  private final Provider<Retrofit> retrofitProvider;

  private OverScanModule_ProvideOverScanApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public OverScanApi get() {
    // A Retrofit is fetched from the provider on each get.
    return provideOverScanApi(retrofitProvider.get());
  }

  public static OverScanModule_ProvideOverScanApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new OverScanModule_ProvideOverScanApiFactory(retrofitProvider);
  }

  public static OverScanApi provideOverScanApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null,
    // because this binding is not nullable.
    return Preconditions.checkNotNullFromProvides(OverScanModule.INSTANCE.provideOverScanApi(retrofit));
  }
}
