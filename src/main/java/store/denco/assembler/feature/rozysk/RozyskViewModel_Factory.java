/*
 * Builds RozyskViewModel instances for Dagger. On each get it asks the stored RozyskRepository
 * provider for a value and passes it to newInstance, which calls the constructor. Callers that
 * already hold a repository can use newInstance directly.
 */
package store.denco.assembler.feature.rozysk;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RozyskViewModel_Factory implements Factory<RozyskViewModel> {
  private final Provider<RozyskRepository> repoProvider;

  private RozyskViewModel_Factory(Provider<RozyskRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public RozyskViewModel get() {
    return newInstance(repoProvider.get());
  }

  public static RozyskViewModel_Factory create(Provider<RozyskRepository> repoProvider) {
    return new RozyskViewModel_Factory(repoProvider);
  }

  public static RozyskViewModel newInstance(RozyskRepository repo) {
    return new RozyskViewModel(repo);
  }
}
