/*
 * Builds ContainerMoveViewModel instances for the dependency graph. create stores a WmsRepository
 * provider and a Context provider. Each get call resolves both and hands them to newInstance,
 * which runs the constructor, so every call yields a new ViewModel.
 */
package store.denco.assembler.feature.wms;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.wms.WmsRepository;

public final class ContainerMoveViewModel_Factory implements Factory<ContainerMoveViewModel> {
  private final Provider<WmsRepository> repositoryProvider;

  private final Provider<Context> contextProvider;

  private ContainerMoveViewModel_Factory(Provider<WmsRepository> repositoryProvider,
      Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ContainerMoveViewModel get() {
    // This factory never caches either dependency, so whether the repository or context is shared
    // across ViewModels is decided by the Providers passed to create.
    return newInstance(repositoryProvider.get(), contextProvider.get());
  }

  public static ContainerMoveViewModel_Factory create(Provider<WmsRepository> repositoryProvider,
      Provider<Context> contextProvider) {
    return new ContainerMoveViewModel_Factory(repositoryProvider, contextProvider);
  }

  public static ContainerMoveViewModel newInstance(WmsRepository repository, Context context) {
    return new ContainerMoveViewModel(repository, context);
  }
}
