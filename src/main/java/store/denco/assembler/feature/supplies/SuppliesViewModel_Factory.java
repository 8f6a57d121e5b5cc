/*
 * Builds SuppliesViewModel objects for Dagger from a single SuppliesRepository provider. create()
 * wraps the provider, since the constructor is private. get() fetches a repository on every call
 * and passes it to newInstance, which calls the constructor, so each call gives a new view model.
 */
package store.denco.assembler.feature.supplies;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.supplies.SuppliesRepository;

public final class SuppliesViewModel_Factory implements Factory<SuppliesViewModel> {
  private final Provider<SuppliesRepository> suppliesRepositoryProvider;

  private SuppliesViewModel_Factory(Provider<SuppliesRepository> suppliesRepositoryProvider) {
    this.suppliesRepositoryProvider = suppliesRepositoryProvider;
  }

  @Override
  public SuppliesViewModel get() {
    return newInstance(suppliesRepositoryProvider.get());
  }

  public static SuppliesViewModel_Factory create(
      Provider<SuppliesRepository> suppliesRepositoryProvider) {
    return new SuppliesViewModel_Factory(suppliesRepositoryProvider);
  }

  /**
   * Builds the view model from a repository the caller already holds, bypassing the provider.
   */
  public static SuppliesViewModel newInstance(SuppliesRepository suppliesRepository) {
    return new SuppliesViewModel(suppliesRepository);
  }
}
