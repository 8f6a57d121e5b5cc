package store.denco.assembler.feature.wms.inventory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

/**
 * Supplies InventoryApi by having InventoryModule build it from Retrofit. retrofitProvider.get() runs on
 * every call.
 */
public final class InventoryModule_ProvideInventoryApiFactory implements Factory<InventoryApi> {
  private final Provider<Retrofit> retrofitProvider;

  private InventoryModule_ProvideInventoryApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public InventoryApi get() {
    return provideInventoryApi(retrofitProvider.get());
  }

  public static InventoryModule_ProvideInventoryApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new InventoryModule_ProvideInventoryApiFactory(retrofitProvider);
  }

  public static InventoryApi provideInventoryApi(Retrofit retrofit) {
    // A null from InventoryModule.provideInventoryApi throws here, so it never reaches an injection site.
    return Preconditions.checkNotNullFromProvides(InventoryModule.INSTANCE.provideInventoryApi(retrofit));
  }
}
