/*
 * Supplies FoundHereRemote by handing the FoundHereRepository from its provider to
 * FoundHereModule.INSTANCE.provideFoundHereRemote, which decides what object stands behind the
 * remote type.
 */
package store.denco.assembler.feature.wms.foundhere;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class FoundHereModule_ProvideFoundHereRemoteFactory implements Factory<FoundHereRemote> {
  private final Provider<FoundHereRepository> repositoryProvider;

  private FoundHereModule_ProvideFoundHereRemoteFactory(
      Provider<FoundHereRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FoundHereRemote get() {
    // The repository is requested again on each call; this factory itself holds only the provider.
    return provideFoundHereRemote(repositoryProvider.get());
  }

  public static FoundHereModule_ProvideFoundHereRemoteFactory create(
      Provider<FoundHereRepository> repositoryProvider) {
    return new FoundHereModule_ProvideFoundHereRemoteFactory(repositoryProvider);
  }

  public static FoundHereRemote provideFoundHereRemote(FoundHereRepository repository) {
    // A null from the module method makes checkNotNullFromProvides throw rather than return.
    return Preconditions.checkNotNullFromProvides(FoundHereModule.INSTANCE.provideFoundHereRemote(repository));
  }
}
