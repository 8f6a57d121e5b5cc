/*
 * Exposes RozyskModule's RozyskApi binding to Dagger. get takes a Retrofit from the stored
 * provider and passes it to provideRozyskApi. That method calls provideRozyskApi on the
 * RozyskModule INSTANCE and checks the result before returning it.
 */
package store.denco.assembler.feature.rozysk;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class RozyskModule_ProvideRozyskApiFactory implements Factory<RozyskApi> {
  private final Provider<Retrofit> retrofitProvider;

  private RozyskModule_ProvideRozyskApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public RozyskApi get() {
    return provideRozyskApi(retrofitProvider.get());
  }

  public static RozyskModule_ProvideRozyskApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new RozyskModule_ProvideRozyskApiFactory(retrofitProvider);
  }

  public static RozyskApi provideRozyskApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null API is never handed out through this factory.
    return Preconditions.checkNotNullFromProvides(RozyskModule.INSTANCE.provideRozyskApi(retrofit));
  }
}
