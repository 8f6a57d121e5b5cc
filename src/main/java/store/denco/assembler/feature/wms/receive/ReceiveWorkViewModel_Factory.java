/*
 * Builds a ReceiveWorkViewModel from seven dependency providers. create stores the providers once,
 * and each later call to get pulls one value from every provider in a fixed order and hands them
 * to newInstance, which calls the view model constructor. No provider is resolved until get runs,
 * so the lifetime and sharing of each dependency is set by the provider passed in, not by this
 * class.
 */
package store.denco.assembler.feature.wms.receive;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.offline.StockShiftLog;
import store.denco.assembler.data.outbox.Outbox;
import store.denco.assembler.data.store.SecureStore;
import store.denco.assembler.data.wms.WmsRepository;

public final class ReceiveWorkViewModel_Factory implements Factory<ReceiveWorkViewModel> {
  private final Provider<WmsRepository> repositoryProvider;

  private final Provider<Outbox> outboxProvider;

  private final Provider<ReceiveSession> sessionProvider;

  private final Provider<StockShiftLog> shiftLogProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<OverScanApi> overApiProvider;

  private final Provider<Context> contextProvider;

  private ReceiveWorkViewModel_Factory(Provider<WmsRepository> repositoryProvider,
      Provider<Outbox> outboxProvider, Provider<ReceiveSession> sessionProvider,
      Provider<StockShiftLog> shiftLogProvider, Provider<SecureStore> secureStoreProvider,
      Provider<OverScanApi> overApiProvider, Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.outboxProvider = outboxProvider;
    this.sessionProvider = sessionProvider;
    this.shiftLogProvider = shiftLogProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.overApiProvider = overApiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ReceiveWorkViewModel get() {
    // This method builds a new ReceiveWorkViewModel on every call. It reuses whatever instances
    // the providers return, so two calls can share a repository or outbox if its provider hands
    // back the same object.
    return newInstance(repositoryProvider.get(), outboxProvider.get(), sessionProvider.get(), shiftLogProvider.get(), secureStoreProvider.get(), overApiProvider.get(), contextProvider.get());
  }

  public static ReceiveWorkViewModel_Factory create(
      Provider<WmsRepository> repositoryProvider, Provider<Outbox> outboxProvider,
      Provider<ReceiveSession> sessionProvider, Provider<StockShiftLog> shiftLogProvider,
      Provider<SecureStore> secureStoreProvider, Provider<OverScanApi> overApiProvider,
      Provider<Context> contextProvider) {
    return new ReceiveWorkViewModel_Factory(repositoryProvider, outboxProvider, sessionProvider, shiftLogProvider, secureStoreProvider, overApiProvider, contextProvider);
  }

  /**
   * Argument order must match the ReceiveWorkViewModel constructor exactly, because get passes the
   * seven resolved values by position.
   */
  public static ReceiveWorkViewModel newInstance(WmsRepository repository, Outbox outbox,
      ReceiveSession session, StockShiftLog shiftLog, SecureStore secureStore,
      OverScanApi overApi, Context context) {
    return new ReceiveWorkViewModel(repository, outbox, session, shiftLog, secureStore, overApi, context);
  }
}
