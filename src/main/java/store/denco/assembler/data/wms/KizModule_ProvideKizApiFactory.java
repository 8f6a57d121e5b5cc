/*
 * Supplies KizApi: get() resolves a Retrofit through retrofitProvider on every call and passes it
 * to KizModule.INSTANCE.provideKizApi, while create only stores the provider.
 */
package store.denco.assembler.data.wms;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class KizModule_ProvideKizApiFactory implements Factory<KizApi> {
  private final Provider<Retrofit> retrofitProvider;

  private KizModule_ProvideKizApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public KizApi get() {
    return provideKizApi(retrofitProvider.get());
  }

  public static KizModule_ProvideKizApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new KizModule_ProvideKizApiFactory(retrofitProvider);
  }

  public static KizApi provideKizApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so
    // callers never see a null KizApi.
    return Preconditions.checkNotNullFromProvides(KizModule.INSTANCE.provideKizApi(retrofit));
  }
}
