/*
 * Builds PickMpViewModel objects for Dagger from a single WmsRepository provider: create wraps it,
 * and get reads it and passes the repository to the static newInstance, which calls the
 * constructor.
 */
package store.denco.assembler.feature.picking;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.wms.WmsRepository;

public final class PickMpViewModel_Factory implements Factory<PickMpViewModel> {
  private final Provider<WmsRepository> repositoryProvider;

  private PickMpViewModel_Factory(Provider<WmsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PickMpViewModel get() {
    // The provider is read on every call, not once when the factory is created.
    return newInstance(repositoryProvider.get());
  }

  public static PickMpViewModel_Factory create(Provider<WmsRepository> repositoryProvider) {
    return new PickMpViewModel_Factory(repositoryProvider);
  }

  public static PickMpViewModel newInstance(WmsRepository repository) {
    return new PickMpViewModel(repository);
  }
}
