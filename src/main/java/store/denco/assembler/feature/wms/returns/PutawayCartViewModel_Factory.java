/*
 * Builds a PutawayCartViewModel from a single ReturnsRemote provider. create stores the provider,
 * and each call to get resolves it and passes it to newInstance, which calls the constructor.
 * ReturnsModule_ProvideReturnsRemoteFactory in this package produces ReturnsRemote values.
 */
package store.denco.assembler.feature.wms.returns;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PutawayCartViewModel_Factory implements Factory<PutawayCartViewModel> {
  private final Provider<ReturnsRemote> remoteProvider;

  private PutawayCartViewModel_Factory(Provider<ReturnsRemote> remoteProvider) {
    this.remoteProvider = remoteProvider;
  }

  @Override
  public PutawayCartViewModel get() {
    return newInstance(remoteProvider.get());
  }

  public static PutawayCartViewModel_Factory create(Provider<ReturnsRemote> remoteProvider) {
    return new PutawayCartViewModel_Factory(remoteProvider);
  }

  public static PutawayCartViewModel newInstance(ReturnsRemote remote) {
    return new PutawayCartViewModel(remote);
  }
}
