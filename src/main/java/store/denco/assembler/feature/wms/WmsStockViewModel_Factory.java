/*
 * Builds a WmsStockViewModel for dependency injection from seven providers: Context,
 * WmsRepository, Outbox, StockShiftLog, LastSessionStore, SecureStore and SavedStateHandle. create
 * stores the providers in a factory. get pulls one value from each provider and passes the seven
 * values to newInstance, which calls the view model constructor in that same order.
 */
package store.denco.assembler.feature.wms;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.offline.StockShiftLog;
import store.denco.assembler.data.outbox.Outbox;
import store.denco.assembler.data.store.LastSessionStore;
import store.denco.assembler.data.store.SecureStore;
import store.denco.assembler.data.wms.WmsRepository;

public final class WmsStockViewModel_Factory implements Factory<WmsStockViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<WmsRepository> repositoryProvider;

  private final Provider<Outbox> outboxProvider;

  private final Provider<StockShiftLog> shiftLogProvider;

  private final Provider<LastSessionStore> lastSessionProvider;

  private final Provider<SecureStore> secureStoreProvider;

  /**
   * Supplies the SavedStateHandle that is passed as the last constructor argument.
   */
  private final Provider<SavedStateHandle> savedStateProvider;

  /**
   * Private, so callers obtain a factory through create, which passes the providers in the same
   * order.
   */
  private WmsStockViewModel_Factory(Provider<Context> contextProvider,
      Provider<WmsRepository> repositoryProvider, Provider<Outbox> outboxProvider,
      Provider<StockShiftLog> shiftLogProvider, Provider<LastSessionStore> lastSessionProvider,
      Provider<SecureStore> secureStoreProvider, Provider<SavedStateHandle> savedStateProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.outboxProvider = outboxProvider;
    this.shiftLogProvider = shiftLogProvider;
    this.lastSessionProvider = lastSessionProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public WmsStockViewModel get() {
    // Every provider is queried on every call, so each view model receives whatever its providers
    // return at that moment, including the SavedStateHandle; this factory keeps no instance
    // between calls.
    return newInstance(contextProvider.get(), repositoryProvider.get(), outboxProvider.get(), shiftLogProvider.get(), lastSessionProvider.get(), secureStoreProvider.get(), savedStateProvider.get());
  }

  public static WmsStockViewModel_Factory create(Provider<Context> contextProvider,
      Provider<WmsRepository> repositoryProvider, Provider<Outbox> outboxProvider,
      Provider<StockShiftLog> shiftLogProvider, Provider<LastSessionStore> lastSessionProvider,
      Provider<SecureStore> secureStoreProvider, Provider<SavedStateHandle> savedStateProvider) {
    return new WmsStockViewModel_Factory(contextProvider, repositoryProvider, outboxProvider, shiftLogProvider, lastSessionProvider, secureStoreProvider, savedStateProvider);
  }

  /**
   * Can be called without any providers to build the view model directly from given dependencies.
   * The argument order follows the WmsStockViewModel constructor, so a change to that constructor
   * also needs a matching change here and in get.
   */
  public static WmsStockViewModel newInstance(Context context, WmsRepository repository,
      Outbox outbox, StockShiftLog shiftLog, LastSessionStore lastSession, SecureStore secureStore,
      SavedStateHandle savedState) {
    return new WmsStockViewModel(context, repository, outbox, shiftLog, lastSession, secureStore, savedState);
  }
}
