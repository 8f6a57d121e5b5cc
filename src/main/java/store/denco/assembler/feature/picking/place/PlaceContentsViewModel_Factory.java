/*
 * Builds PlaceContentsViewModel from five providers: a WmsRepository, the SavedStateHandle, a
 * Context, an Outbox and a SecureStore. create only stores the providers; get resolves every one
 * at call time and passes the results to newInstance, which invokes the constructor. No dependency
 * is obtained before get runs, and each get call asks all five providers again.
 */
package store.denco.assembler.feature.picking.place;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.outbox.Outbox;
import store.denco.assembler.data.store.SecureStore;
import store.denco.assembler.data.wms.WmsRepository;

public final class PlaceContentsViewModel_Factory implements Factory<PlaceContentsViewModel> {
  private final Provider<WmsRepository> repositoryProvider;

  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<Context> contextProvider;

  private final Provider<Outbox> outboxProvider;

  private final Provider<SecureStore> secureStoreProvider;

  /**
   * Private, so create is the only way in; the fields mirror the constructor's parameter order.
   */
  private PlaceContentsViewModel_Factory(Provider<WmsRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateProvider, Provider<Context> contextProvider,
      Provider<Outbox> outboxProvider, Provider<SecureStore> secureStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.savedStateProvider = savedStateProvider;
    this.contextProvider = contextProvider;
    this.outboxProvider = outboxProvider;
    this.secureStoreProvider = secureStoreProvider;
  }

  @Override
  public PlaceContentsViewModel get() {
    // Resolution runs left to right, so the repository is obtained first and the secure store
    // last.
    return newInstance(repositoryProvider.get(), savedStateProvider.get(), contextProvider.get(), outboxProvider.get(), secureStoreProvider.get());
  }

  public static PlaceContentsViewModel_Factory create(Provider<WmsRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateProvider, Provider<Context> contextProvider,
      Provider<Outbox> outboxProvider, Provider<SecureStore> secureStoreProvider) {
    return new PlaceContentsViewModel_Factory(repositoryProvider, savedStateProvider, contextProvider, outboxProvider, secureStoreProvider);
  }

  /**
   * Static path for callers already holding all five dependencies; no provider is consulted.
   */
  public static PlaceContentsViewModel newInstance(WmsRepository repository,
      SavedStateHandle savedState, Context context, Outbox outbox, SecureStore secureStore) {
    return new PlaceContentsViewModel(repository, savedState, context, outbox, secureStore);
  }
}
