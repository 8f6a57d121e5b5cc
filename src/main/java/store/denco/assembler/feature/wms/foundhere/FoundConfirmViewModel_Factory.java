/*
 * Makes a FoundConfirmViewModel around a FoundHereRemote taken from its provider, the same remote
 * type FoundHereViewModel receives.
 */
package store.denco.assembler.feature.wms.foundhere;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FoundConfirmViewModel_Factory implements Factory<FoundConfirmViewModel> {
  private final Provider<FoundHereRemote> remoteProvider;

  private FoundConfirmViewModel_Factory(Provider<FoundHereRemote> remoteProvider) {
    this.remoteProvider = remoteProvider;
  }

  @Override
  public FoundConfirmViewModel get() {
    // No instance is kept, so every get builds a new view model; newInstance is the one
    // constructor call for both paths.
    return newInstance(remoteProvider.get());
  }

  public static FoundConfirmViewModel_Factory create(Provider<FoundHereRemote> remoteProvider) {
    return new FoundConfirmViewModel_Factory(remoteProvider);
  }

  public static FoundConfirmViewModel newInstance(FoundHereRemote remote) {
    return new FoundConfirmViewModel(remote);
  }
}
