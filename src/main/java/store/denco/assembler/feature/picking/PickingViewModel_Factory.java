/*
 * Builds PickingViewModel objects for Dagger from seven dependencies: the WmsRepository, a
 * SavedStateHandle, the LastSessionStore, the SecureStore, the Context, the PickOpStore and the
 * Outbox. create keeps one provider per dependency, and get reads all seven and forwards them to
 * the static newInstance. newInstance calls the constructor, so code that already holds the
 * dependencies can skip the providers.
 */
package store.denco.assembler.feature.picking;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.offline.PickOpStore;
import store.denco.assembler.data.outbox.Outbox;
import store.denco.assembler.data.store.LastSessionStore;
import store.denco.assembler.data.store.SecureStore;
import store.denco.assembler.data.wms.WmsRepository;

public final class PickingViewModel_Factory implements Factory<PickingViewModel> {
  private final Provider<WmsRepository> repositoryProvider;

  /**
   * Read on each get(), like the other providers, so each view model receives whatever handle this
   * provider yields at that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<LastSessionStore> lastSessionProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<Context> contextProvider;

  private final Provider<PickOpStore> opStoreProvider;

  private final Provider<Outbox> outboxProvider;

  /**
   * Only stores the providers; none is read here, so creating the factory builds no repository,
   * store or outbox.
   */
  private PickingViewModel_Factory(Provider<WmsRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<LastSessionStore> lastSessionProvider, Provider<SecureStore> secureStoreProvider,
      Provider<Context> contextProvider, Provider<PickOpStore> opStoreProvider,
      Provider<Outbox> outboxProvider) {
    this.repositoryProvider = repositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.lastSessionProvider = lastSessionProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.contextProvider = contextProvider;
    this.opStoreProvider = opStoreProvider;
    this.outboxProvider = outboxProvider;
  }

  @Override
  public PickingViewModel get() {
    // Every call reads all seven providers again and builds a new view model. The argument order
    // must match the PickingViewModel constructor, which is the same order newInstance declares.
    return newInstance(repositoryProvider.get(), savedStateHandleProvider.get(), lastSessionProvider.get(), secureStoreProvider.get(), contextProvider.get(), opStoreProvider.get(), outboxProvider.get());
  }

  public static PickingViewModel_Factory create(Provider<WmsRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<LastSessionStore> lastSessionProvider, Provider<SecureStore> secureStoreProvider,
      Provider<Context> contextProvider, Provider<PickOpStore> opStoreProvider,
      Provider<Outbox> outboxProvider) {
    return new PickingViewModel_Factory(repositoryProvider, savedStateHandleProvider, lastSessionProvider, secureStoreProvider, contextProvider, opStoreProvider, outboxProvider);
  }

  public static PickingViewModel newInstance(WmsRepository repository,
      SavedStateHandle savedStateHandle, LastSessionStore lastSession, SecureStore secureStore,
      Context context, PickOpStore opStore, Outbox outbox) {
    // Parameters arrive in the order get() supplies them and are passed on unchanged.
    return new PickingViewModel(repository, savedStateHandle, lastSession, secureStore, context, opStore, outbox);
  }
}
