/*
 * Supplies a ReturnsApi by passing a Retrofit instance from its provider to
 * ReturnsModule.INSTANCE.provideReturnsApi, and get resolves Retrofit again on each call. The
 * result goes through Preconditions.checkNotNullFromProvides, so a null from the module method
 * throws at once instead of reaching anything that depends on ReturnsApi.
 */
package store.denco.assembler.feature.wms.returns;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class ReturnsModule_ProvideReturnsApiFactory implements Factory<ReturnsApi> {
  private final Provider<Retrofit> retrofitProvider;

  private ReturnsModule_ProvideReturnsApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ReturnsApi get() {
    return provideReturnsApi(retrofitProvider.get());
  }

  public static ReturnsModule_ProvideReturnsApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new ReturnsModule_ProvideReturnsApiFactory(retrofitProvider);
  }

  public static ReturnsApi provideReturnsApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(ReturnsModule.INSTANCE.provideReturnsApi(retrofit));
  }
}
