/*
 * Builds KizEntryViewModel instances for Dagger from a single repository provider that create
 * captures. Each get resolves that provider and calls the constructor through newInstance.
 */
package store.denco.assembler.feature.wms.kiz;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.wms.KizRepository;

public final class KizEntryViewModel_Factory implements Factory<KizEntryViewModel> {
  private final Provider<KizRepository> repositoryProvider;

  private KizEntryViewModel_Factory(Provider<KizRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public KizEntryViewModel get() {
    // Nothing is cached here, so every call returns a new view model.
    return newInstance(repositoryProvider.get());
  }

  public static KizEntryViewModel_Factory create(Provider<KizRepository> repositoryProvider) {
    return new KizEntryViewModel_Factory(repositoryProvider);
  }

  public static KizEntryViewModel newInstance(KizRepository repository) {
    return new KizEntryViewModel(repository);
  }
}
