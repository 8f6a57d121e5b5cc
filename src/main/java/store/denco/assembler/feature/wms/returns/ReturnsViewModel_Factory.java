/*
 * Builds a ReturnsViewModel from a single ReturnsRemote provider. create stores the provider, and
 * each call to get resolves it and passes it to newInstance, which calls the constructor.
 * ReturnsModule_ProvideReturnsRemoteFactory in this package produces ReturnsRemote values.
 */
package store.denco.assembler.feature.wms.returns;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ReturnsViewModel_Factory implements Factory<ReturnsViewModel> {
  private final Provider<ReturnsRemote> remoteProvider;

  private ReturnsViewModel_Factory(Provider<ReturnsRemote> remoteProvider) {
    this.remoteProvider = remoteProvider;
  }

  @Override
  public ReturnsViewModel get() {
    return newInstance(remoteProvider.get());
  }

  public static ReturnsViewModel_Factory create(Provider<ReturnsRemote> remoteProvider) {
    return new ReturnsViewModel_Factory(remoteProvider);
  }

  public static ReturnsViewModel newInstance(ReturnsRemote remote) {
    return new ReturnsViewModel(remote);
  }
}
