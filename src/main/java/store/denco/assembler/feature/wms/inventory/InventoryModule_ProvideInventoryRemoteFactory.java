/*
 * Adapts an InventoryRepository into the InventoryRemote binding. get takes a repository from the
 * stored provider and forwards it to InventoryModule's provideInventoryRemote; the static method
 * does the same for direct callers, and create just wraps the provider.
 */
package store.denco.assembler.feature.wms.inventory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class InventoryModule_ProvideInventoryRemoteFactory implements Factory<InventoryRemote> {
  private final Provider<InventoryRepository> repositoryProvider;

  private InventoryModule_ProvideInventoryRemoteFactory(
      Provider<InventoryRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public InventoryRemote get() {
    return provideInventoryRemote(repositoryProvider.get());
  }

  public static InventoryModule_ProvideInventoryRemoteFactory create(
      Provider<InventoryRepository> repositoryProvider) {
    return new InventoryModule_ProvideInventoryRemoteFactory(repositoryProvider);
  }

  public static InventoryRemote provideInventoryRemote(InventoryRepository repository) {
    // A null from the module method throws here, so consumers never receive a null
    // InventoryRemote.
    return Preconditions.checkNotNullFromProvides(InventoryModule.INSTANCE.provideInventoryRemote(repository));
  }
}
