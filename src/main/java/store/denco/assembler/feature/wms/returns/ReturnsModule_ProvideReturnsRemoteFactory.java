/*
 * Supplies a ReturnsRemote by handing a ReturnsRepository from its provider to
 * ReturnsModule.INSTANCE.provideReturnsRemote, so the remote comes from the repository rather than
 * being built here. get resolves the repository on every call. The result is checked by
 * Preconditions.checkNotNullFromProvides, so a null throws instead of being injected into the view
 * models that take ReturnsRemote.
 */
package store.denco.assembler.feature.wms.returns;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ReturnsModule_ProvideReturnsRemoteFactory implements Factory<ReturnsRemote> {
  private final Provider<ReturnsRepository> repositoryProvider;

  private ReturnsModule_ProvideReturnsRemoteFactory(
      Provider<ReturnsRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ReturnsRemote get() {
    return provideReturnsRemote(repositoryProvider.get());
  }

  public static ReturnsModule_ProvideReturnsRemoteFactory create(
      Provider<ReturnsRepository> repositoryProvider) {
    return new ReturnsModule_ProvideReturnsRemoteFactory(repositoryProvider);
  }

  public static ReturnsRemote provideReturnsRemote(ReturnsRepository repository) {
    return Preconditions.checkNotNullFromProvides(ReturnsModule.INSTANCE.provideReturnsRemote(repository));
  }
}
