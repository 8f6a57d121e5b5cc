/*
 * Supplies DriverApi by taking a Retrofit from its provider and handing it to
 * DriverModule.INSTANCE.provideDriverApi. Instances are made only through create, while the static
 * provideDriverApi serves callers that already hold a Retrofit.
 */
package store.denco.assembler.feature.wms.driver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class DriverModule_ProvideDriverApiFactory implements Factory<DriverApi> {
  private final Provider<Retrofit> retrofitProvider;

  private DriverModule_ProvideDriverApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DriverApi get() {
    return provideDriverApi(retrofitProvider.get());
  }

  public static DriverModule_ProvideDriverApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new DriverModule_ProvideDriverApiFactory(retrofitProvider);
  }

  public static DriverApi provideDriverApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws if the module method returns null, so a DriverApi from here
    // is never null.
    return Preconditions.checkNotNullFromProvides(DriverModule.INSTANCE.provideDriverApi(retrofit));
  }
}
