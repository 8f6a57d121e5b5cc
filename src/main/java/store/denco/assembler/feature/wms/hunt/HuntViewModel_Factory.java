/*
 * Builds HuntViewModel from a HuntRemote and a SavedStateHandle. create stores both providers, get
 * resolves them each time and forwards them to newInstance, which calls the view model constructor
 * with remote first and saved state second.
 */
package store.denco.assembler.feature.wms.hunt;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HuntViewModel_Factory implements Factory<HuntViewModel> {
  private final Provider<HuntRemote> remoteProvider;

  private final Provider<SavedStateHandle> savedStateProvider;

  private HuntViewModel_Factory(Provider<HuntRemote> remoteProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    this.remoteProvider = remoteProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public HuntViewModel get() {
    // No instance is cached here, so two calls give two distinct view models.
    return newInstance(remoteProvider.get(), savedStateProvider.get());
  }

  public static HuntViewModel_Factory create(Provider<HuntRemote> remoteProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    return new HuntViewModel_Factory(remoteProvider, savedStateProvider);
  }

  public static HuntViewModel newInstance(HuntRemote remote, SavedStateHandle savedState) {
    return new HuntViewModel(remote, savedState);
  }
}
