/*
 * Creates ClientStocktakeViewModel from a StocktakeRemote and a StocktakeDevice. Both come through
 * ClientStocktakeModule factories: the remote from ClientStocktakeRepository and the device from
 * AndroidStocktakeDevice. The view model is handed only these two types.
 */
package store.denco.assembler.feature.wms.clientstocktake;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ClientStocktakeViewModel_Factory implements Factory<ClientStocktakeViewModel> {
  private final Provider<StocktakeRemote> remoteProvider;

  private final Provider<StocktakeDevice> deviceProvider;

  private ClientStocktakeViewModel_Factory(Provider<StocktakeRemote> remoteProvider,
      Provider<StocktakeDevice> deviceProvider) {
    this.remoteProvider = remoteProvider;
    this.deviceProvider = deviceProvider;
  }

  @Override
  public ClientStocktakeViewModel get() {
    // The remote is resolved before the device, and each call resolves both again from their
    // providers.
    return newInstance(remoteProvider.get(), deviceProvider.get());
  }

  public static ClientStocktakeViewModel_Factory create(Provider<StocktakeRemote> remoteProvider,
      Provider<StocktakeDevice> deviceProvider) {
    return new ClientStocktakeViewModel_Factory(remoteProvider, deviceProvider);
  }

  public static ClientStocktakeViewModel newInstance(StocktakeRemote remote,
      StocktakeDevice device) {
    return new ClientStocktakeViewModel(remote, device);
  }
}
