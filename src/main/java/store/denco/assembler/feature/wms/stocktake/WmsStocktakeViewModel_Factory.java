/*
 * Builds WmsStocktakeViewModel objects for Dagger from four dependencies: a WMS repository, an
 * outbox, saved state and a context. create stores the four providers once. Each get call then
 * reads every provider again and passes the values to newInstance, which is where the constructor
 * is actually called. Whether the repository or outbox is shared between view models therefore
 * depends on how those providers are scoped.
 */
package store.denco.assembler.feature.wms.stocktake;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.outbox.Outbox;
import store.denco.assembler.data.wms.WmsRepository;

public final class WmsStocktakeViewModel_Factory implements Factory<WmsStocktakeViewModel> {
  private final Provider<WmsRepository> repositoryProvider;

  private final Provider<Outbox> outboxProvider;

  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<Context> contextProvider;

  /**
   * The constructor is private, so create is the only way to obtain a factory.
   */
  private WmsStocktakeViewModel_Factory(Provider<WmsRepository> repositoryProvider,
      Provider<Outbox> outboxProvider, Provider<SavedStateHandle> savedStateProvider,
      Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.outboxProvider = outboxProvider;
    this.savedStateProvider = savedStateProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public WmsStocktakeViewModel get() {
    // Providers are read in constructor order, and each call returns a fresh view model.
    return newInstance(repositoryProvider.get(), outboxProvider.get(), savedStateProvider.get(), contextProvider.get());
  }

  public static WmsStocktakeViewModel_Factory create(Provider<WmsRepository> repositoryProvider,
      Provider<Outbox> outboxProvider, Provider<SavedStateHandle> savedStateProvider,
      Provider<Context> contextProvider) {
    return new WmsStocktakeViewModel_Factory(repositoryProvider, outboxProvider, savedStateProvider, contextProvider);
  }

  public static WmsStocktakeViewModel newInstance(WmsRepository repository, Outbox outbox,
      SavedStateHandle savedState, Context context) {
    return new WmsStocktakeViewModel(repository, outbox, savedState, context);
  }
}
