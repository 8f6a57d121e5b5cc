/*
 * Supplies a HuntApi: get pulls a Retrofit from the stored provider and hands it to the HuntModule
 * singleton's provideHuntApi, and the static provideHuntApi can be called directly with a Retrofit
 * already in hand.
 */
package store.denco.assembler.feature.wms.hunt;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class HuntModule_ProvideHuntApiFactory implements Factory<HuntApi> {
  private final Provider<Retrofit> retrofitProvider;

  private HuntModule_ProvideHuntApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public HuntApi get() {
    return provideHuntApi(retrofitProvider.get());
  }

  public static HuntModule_ProvideHuntApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new HuntModule_ProvideHuntApiFactory(retrofitProvider);
  }

  public static HuntApi provideHuntApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws if the module returns null, so a missing API fails here
    // rather than at its first use.
    return Preconditions.checkNotNullFromProvides(HuntModule.INSTANCE.provideHuntApi(retrofit));
  }
}
