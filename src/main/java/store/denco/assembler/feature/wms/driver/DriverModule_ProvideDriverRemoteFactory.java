/*
 * Supplies DriverRemote by passing the DriverRepository from its provider to
 * DriverModule.INSTANCE.provideDriverRemote, so users of DriverRemote get whatever that module
 * method builds from the repository.
 */
package store.denco.assembler.feature.wms.driver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DriverModule_ProvideDriverRemoteFactory implements Factory<DriverRemote> {
  private final Provider<DriverRepository> repositoryProvider;

  private DriverModule_ProvideDriverRemoteFactory(Provider<DriverRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DriverRemote get() {
    // The repository is fetched from its provider on every call; this factory keeps no instance of
    // its own.
    return provideDriverRemote(repositoryProvider.get());
  }

  public static DriverModule_ProvideDriverRemoteFactory create(
      Provider<DriverRepository> repositoryProvider) {
    return new DriverModule_ProvideDriverRemoteFactory(repositoryProvider);
  }

  public static DriverRemote provideDriverRemote(DriverRepository repository) {
    // A null from the module method makes checkNotNullFromProvides throw instead of returning.
    return Preconditions.checkNotNullFromProvides(DriverModule.INSTANCE.provideDriverRemote(repository));
  }
}
