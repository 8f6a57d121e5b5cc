/*
 * Supplies FoundHereApi by passing a Retrofit from its provider to
 * FoundHereModule.INSTANCE.provideFoundHereApi. create wraps the provider, and the static
 * provideFoundHereApi serves callers that already have a Retrofit.
 */
package store.denco.assembler.feature.wms.foundhere;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class FoundHereModule_ProvideFoundHereApiFactory implements Factory<FoundHereApi> {
  private final Provider<Retrofit> retrofitProvider;

  private FoundHereModule_ProvideFoundHereApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public FoundHereApi get() {
    return provideFoundHereApi(retrofitProvider.get());
  }

  public static FoundHereModule_ProvideFoundHereApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new FoundHereModule_ProvideFoundHereApiFactory(retrofitProvider);
  }

  public static FoundHereApi provideFoundHereApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws on a null from the module method, so a null FoundHereApi
    // never leaves here.
    return Preconditions.checkNotNullFromProvides(FoundHereModule.INSTANCE.provideFoundHereApi(retrofit));
  }
}
