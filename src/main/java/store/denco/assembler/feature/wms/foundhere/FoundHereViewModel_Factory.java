/*
 * Makes a FoundHereViewModel from a FoundHereRemote and a SavedStateHandle, both drawn from
 * providers when get runs. Unlike FoundConfirmViewModel_Factory, it also passes the saved state,
 * so the view model receives a handle to its saved state along with the remote.
 */
package store.denco.assembler.feature.wms.foundhere;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class FoundHereViewModel_Factory implements Factory<FoundHereViewModel> {
  private final Provider<FoundHereRemote> remoteProvider;

  private final Provider<SavedStateHandle> savedStateProvider;

  private FoundHereViewModel_Factory(Provider<FoundHereRemote> remoteProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    this.remoteProvider = remoteProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public FoundHereViewModel get() {
    // Each call builds a new view model; the remote and saved state are requested fresh from their
    // providers in constructor order.
    return newInstance(remoteProvider.get(), savedStateProvider.get());
  }

  public static FoundHereViewModel_Factory create(Provider<FoundHereRemote> remoteProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    return new FoundHereViewModel_Factory(remoteProvider, savedStateProvider);
  }

  public static FoundHereViewModel newInstance(FoundHereRemote remote,
      SavedStateHandle savedState) {
    return new FoundHereViewModel(remote, savedState);
  }
}
