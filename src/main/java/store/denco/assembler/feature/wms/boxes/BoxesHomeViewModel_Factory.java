/*
 * Creates BoxesHomeViewModel from a single BoxesRepository that is taken from a provider on each
 * get call. create stores that provider once, and newInstance builds the view model from a
 * repository that is already resolved.
 */
package store.denco.assembler.feature.wms.boxes;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.wms.BoxesRepository;

public final class BoxesHomeViewModel_Factory implements Factory<BoxesHomeViewModel> {
  private final Provider<BoxesRepository> repositoryProvider;

  private BoxesHomeViewModel_Factory(Provider<BoxesRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public BoxesHomeViewModel get() {
    // The repository is fetched on every call, so whether view models share one depends on that
    // provider's binding.
    return newInstance(repositoryProvider.get());
  }

  public static BoxesHomeViewModel_Factory create(
      Provider<BoxesRepository> repositoryProvider) {
    return new BoxesHomeViewModel_Factory(repositoryProvider);
  }

  public static BoxesHomeViewModel newInstance(BoxesRepository repository) {
    return new BoxesHomeViewModel(repository);
  }
}
