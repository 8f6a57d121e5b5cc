/*
 * Builds InventoryViewModel from InventoryRemote together with HuntRemote and FoundHereRemote
 * imported from the hunt and foundhere packages. create stores the three providers, get resolves
 * all of them per call, and newInstance calls the constructor with inventory, hunt and found
 * remotes in that order.
 */
package store.denco.assembler.feature.wms.inventory;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.feature.wms.foundhere.FoundHereRemote;
import store.denco.assembler.feature.wms.hunt.HuntRemote;

public final class InventoryViewModel_Factory implements Factory<InventoryViewModel> {
  private final Provider<InventoryRemote> remoteProvider;

  private final Provider<HuntRemote> huntProvider;

  private final Provider<FoundHereRemote> foundProvider;

  private InventoryViewModel_Factory(Provider<InventoryRemote> remoteProvider,
      Provider<HuntRemote> huntProvider, Provider<FoundHereRemote> foundProvider) {
    this.remoteProvider = remoteProvider;
    this.huntProvider = huntProvider;
    this.foundProvider = foundProvider;
  }

  @Override
  public InventoryViewModel get() {
    // If any of the three providers fails, construction stops, since each is resolved before the
    // constructor runs.
    return newInstance(remoteProvider.get(), huntProvider.get(), foundProvider.get());
  }

  public static InventoryViewModel_Factory create(Provider<InventoryRemote> remoteProvider,
      Provider<HuntRemote> huntProvider, Provider<FoundHereRemote> foundProvider) {
    return new InventoryViewModel_Factory(remoteProvider, huntProvider, foundProvider);
  }

  public static InventoryViewModel newInstance(InventoryRemote remote, HuntRemote hunt,
      FoundHereRemote found) {
    return new InventoryViewModel(remote, hunt, found);
  }
}
