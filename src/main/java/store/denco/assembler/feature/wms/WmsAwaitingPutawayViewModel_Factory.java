/*
 * Builds WmsAwaitingPutawayViewModel instances whose only dependency is a WmsRepository. create
 * stores the repository provider, and get resolves it and passes it to newInstance, so each call
 * constructs a new ViewModel.
 */
package store.denco.assembler.feature.wms;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.wms.WmsRepository;

public final class WmsAwaitingPutawayViewModel_Factory implements Factory<WmsAwaitingPutawayViewModel> {
  private final Provider<WmsRepository> repositoryProvider;

  private WmsAwaitingPutawayViewModel_Factory(Provider<WmsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public WmsAwaitingPutawayViewModel get() {
    // The repository is looked up per call rather than held by the factory, so any sharing across
    // ViewModels comes from the Provider.
    return newInstance(repositoryProvider.get());
  }

  public static WmsAwaitingPutawayViewModel_Factory create(
      Provider<WmsRepository> repositoryProvider) {
    return new WmsAwaitingPutawayViewModel_Factory(repositoryProvider);
  }

  public static WmsAwaitingPutawayViewModel newInstance(WmsRepository repository) {
    return new WmsAwaitingPutawayViewModel(repository);
  }
}
