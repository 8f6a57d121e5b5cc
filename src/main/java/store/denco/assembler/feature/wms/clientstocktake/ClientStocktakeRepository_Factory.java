/*
 * Builds ClientStocktakeRepository from ClientStocktakeApi, WmsRepository and Outbox. Across the
 * factories shown, Retrofit yields the API, this factory yields the repository, the remote factory
 * turns it into StocktakeRemote, and ClientStocktakeViewModel_Factory consumes that remote. Each
 * get call reads all three providers again.
 */
package store.denco.assembler.feature.wms.clientstocktake;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.outbox.Outbox;
import store.denco.assembler.data.wms.WmsRepository;

public final class ClientStocktakeRepository_Factory implements Factory<ClientStocktakeRepository> {
  private final Provider<ClientStocktakeApi> apiProvider;

  private final Provider<WmsRepository> wmsProvider;

  private final Provider<Outbox> outboxProvider;

  private ClientStocktakeRepository_Factory(Provider<ClientStocktakeApi> apiProvider,
      Provider<WmsRepository> wmsProvider, Provider<Outbox> outboxProvider) {
    this.apiProvider = apiProvider;
    this.wmsProvider = wmsProvider;
    this.outboxProvider = outboxProvider;
  }

  @Override
  public ClientStocktakeRepository get() {
    // Arguments are resolved in the order api, wms, outbox, which matches newInstance and the
    // repository constructor.
    return newInstance(apiProvider.get(), wmsProvider.get(), outboxProvider.get());
  }

  public static ClientStocktakeRepository_Factory create(Provider<ClientStocktakeApi> apiProvider,
      Provider<WmsRepository> wmsProvider, Provider<Outbox> outboxProvider) {
    return new ClientStocktakeRepository_Factory(apiProvider, wmsProvider, outboxProvider);
  }

  /**
   * Direct construction path for values already resolved, usable without any providers.
   */
  public static ClientStocktakeRepository newInstance(ClientStocktakeApi api, WmsRepository wms,
      Outbox outbox) {
    return new ClientStocktakeRepository(api, wms, outbox);
  }
}
