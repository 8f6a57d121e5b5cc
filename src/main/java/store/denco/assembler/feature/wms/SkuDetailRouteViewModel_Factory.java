/*
 * Builds SkuDetailRouteViewModel instances from a WmsRepository and a SavedStateHandle. create
 * stores one provider for each. Each get call resolves both providers and passes them to
 * newInstance, which calls the constructor, so every call returns a separate ViewModel.
 */
package store.denco.assembler.feature.wms;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.wms.WmsRepository;

public final class SkuDetailRouteViewModel_Factory implements Factory<SkuDetailRouteViewModel> {
  private final Provider<WmsRepository> repositoryProvider;

  private final Provider<SavedStateHandle> savedStateProvider;

  private SkuDetailRouteViewModel_Factory(Provider<WmsRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    this.repositoryProvider = repositoryProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public SkuDetailRouteViewModel get() {
    // The SavedStateHandle is fetched on every get, so each new ViewModel receives whatever handle
    // its Provider yields at that moment, and this factory holds none of its own.
    return newInstance(repositoryProvider.get(), savedStateProvider.get());
  }

  public static SkuDetailRouteViewModel_Factory create(Provider<WmsRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    return new SkuDetailRouteViewModel_Factory(repositoryProvider, savedStateProvider);
  }

  public static SkuDetailRouteViewModel newInstance(WmsRepository repository,
      SavedStateHandle savedState) {
    return new SkuDetailRouteViewModel(repository, savedState);
  }
}
