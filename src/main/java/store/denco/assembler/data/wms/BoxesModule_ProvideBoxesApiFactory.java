/*
 * Supplies BoxesApi to the dependency graph: get() resolves a Retrofit through retrofitProvider on
 * every call and hands it to BoxesModule.INSTANCE.provideBoxesApi, while create only stores the
 * provider.
 */
package store.denco.assembler.data.wms;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class BoxesModule_ProvideBoxesApiFactory implements Factory<BoxesApi> {
  private final Provider<Retrofit> retrofitProvider;

  private BoxesModule_ProvideBoxesApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BoxesApi get() {
    return provideBoxesApi(retrofitProvider.get());
  }

  public static BoxesModule_ProvideBoxesApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new BoxesModule_ProvideBoxesApiFactory(retrofitProvider);
  }

  public static BoxesApi provideBoxesApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so
    // callers never receive a null BoxesApi.
    return Preconditions.checkNotNullFromProvides(BoxesModule.INSTANCE.provideBoxesApi(retrofit));
  }
}
