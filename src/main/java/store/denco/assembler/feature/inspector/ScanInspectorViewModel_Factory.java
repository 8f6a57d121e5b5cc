/*
 * Builds ScanInspectorViewModel instances for the Dagger graph. create stores five providers. Each
 * get call pulls a WMS repository, a lookup cache, a SavedStateHandle, an outbox and a Context
 * from them. It hands them to newInstance, which passes them to the constructor in that same
 * order.
 */
package store.denco.assembler.feature.inspector;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.outbox.Outbox;
import store.denco.assembler.data.wms.ScanLookupCache;
import store.denco.assembler.data.wms.WmsRepository;

public final class ScanInspectorViewModel_Factory implements Factory<ScanInspectorViewModel> {
  private final Provider<WmsRepository> repositoryProvider;

  private final Provider<ScanLookupCache> cacheProvider;

  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<Outbox> outboxProvider;

  private final Provider<Context> contextProvider;

  private ScanInspectorViewModel_Factory(Provider<WmsRepository> repositoryProvider,
      Provider<ScanLookupCache> cacheProvider, Provider<SavedStateHandle> savedStateProvider,
      Provider<Outbox> outboxProvider, Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.cacheProvider = cacheProvider;
    this.savedStateProvider = savedStateProvider;
    this.outboxProvider = outboxProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ScanInspectorViewModel get() {
    // All five providers are queried in argument order on every call, so a provider that returns
    // new objects gives each view model its own dependencies.
    return newInstance(repositoryProvider.get(), cacheProvider.get(), savedStateProvider.get(), outboxProvider.get(), contextProvider.get());
  }

  public static ScanInspectorViewModel_Factory create(
      Provider<WmsRepository> repositoryProvider, Provider<ScanLookupCache> cacheProvider,
      Provider<SavedStateHandle> savedStateProvider, Provider<Outbox> outboxProvider,
      Provider<Context> contextProvider) {
    return new ScanInspectorViewModel_Factory(repositoryProvider, cacheProvider, savedStateProvider, outboxProvider, contextProvider);
  }

  /**
   * Static, so callers that already hold the dependencies can build the view model without
   * providers; the parameter order must match the constructor's.
   */
  public static ScanInspectorViewModel newInstance(WmsRepository repository,
      ScanLookupCache cache, SavedStateHandle savedState, Outbox outbox, Context context) {
    return new ScanInspectorViewModel(repository, cache, savedState, outbox, context);
  }
}
