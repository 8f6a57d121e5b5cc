/*
 * Turns ClientStocktakeRepository into the StocktakeRemote that ClientStocktakeViewModel depends
 * on. On each get call it hands the repository from its provider to the module method.
 */
package store.denco.assembler.feature.wms.clientstocktake;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ClientStocktakeModule_ProvideStocktakeRemoteFactory implements Factory<StocktakeRemote> {
  private final Provider<ClientStocktakeRepository> repoProvider;

  private ClientStocktakeModule_ProvideStocktakeRemoteFactory(
      Provider<ClientStocktakeRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public StocktakeRemote get() {
    return provideStocktakeRemote(repoProvider.get());
  }

  public static ClientStocktakeModule_ProvideStocktakeRemoteFactory create(
      Provider<ClientStocktakeRepository> repoProvider) {
    return new ClientStocktakeModule_ProvideStocktakeRemoteFactory(repoProvider);
  }

  /**
   * The module's result goes through a null check that throws rather than returning null to
   * whoever requested the StocktakeRemote.
   */
  public static StocktakeRemote provideStocktakeRemote(ClientStocktakeRepository repo) {
    return Preconditions.checkNotNullFromProvides(ClientStocktakeModule.INSTANCE.provideStocktakeRemote(repo));
  }
}
