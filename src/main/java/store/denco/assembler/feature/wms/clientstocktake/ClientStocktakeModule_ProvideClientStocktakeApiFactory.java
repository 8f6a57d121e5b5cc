/*
 * Turns a Retrofit instance into ClientStocktakeApi through ClientStocktakeModule. That API is the
 * first value ClientStocktakeRepository_Factory passes into the repository.
 */
package store.denco.assembler.feature.wms.clientstocktake;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class ClientStocktakeModule_ProvideClientStocktakeApiFactory implements Factory<ClientStocktakeApi> {
  private final Provider<Retrofit> retrofitProvider;

  private ClientStocktakeModule_ProvideClientStocktakeApiFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ClientStocktakeApi get() {
    return provideClientStocktakeApi(retrofitProvider.get());
  }

  public static ClientStocktakeModule_ProvideClientStocktakeApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new ClientStocktakeModule_ProvideClientStocktakeApiFactory(retrofitProvider);
  }

  /**
   * Calls the module's shared INSTANCE. checkNotNullFromProvides then throws a
   * NullPointerException if the module returns null, so null never enters the graph from here.
   */
  public static ClientStocktakeApi provideClientStocktakeApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(ClientStocktakeModule.INSTANCE.provideClientStocktakeApi(retrofit));
  }
}
