/*
 * Builds InventoryRepository from an InventoryApi and a WmsRepository. create keeps both
 * providers; get resolves them on every call, api first, and newInstance passes them to the
 * constructor in that order.
 */
package store.denco.assembler.feature.wms.inventory;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.wms.WmsRepository;

public final class InventoryRepository_Factory implements Factory<InventoryRepository> {
  private final Provider<InventoryApi> apiProvider;

  private final Provider<WmsRepository> wmsProvider;

  private InventoryRepository_Factory(Provider<InventoryApi> apiProvider,
      Provider<WmsRepository> wmsProvider) {
    this.apiProvider = apiProvider;
    this.wmsProvider = wmsProvider;
  }

  @Override
  public InventoryRepository get() {
    // Nothing is cached, so repeated calls construct separate repositories unless the caller
    // scopes the result.
    return newInstance(apiProvider.get(), wmsProvider.get());
  }

  public static InventoryRepository_Factory create(Provider<InventoryApi> apiProvider,
      Provider<WmsRepository> wmsProvider) {
    return new InventoryRepository_Factory(apiProvider, wmsProvider);
  }

  public static InventoryRepository newInstance(InventoryApi api, WmsRepository wms) {
    return new InventoryRepository(api, wms);
  }
}
