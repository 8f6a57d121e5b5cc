/*
 * Builds BoxWorkViewModel instances for dependency injection by taking one value from each of six
 * providers and passing them to the view model constructor. create wires the providers in once.
 * Each later get call asks every provider again, so whether the repositories, outbox, secure store
 * and context are shared or fresh depends on how those providers were bound elsewhere.
 */
package store.denco.assembler.feature.wms.boxes;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.outbox.Outbox;
import store.denco.assembler.data.print.PrintRepository;
import store.denco.assembler.data.store.SecureStore;
import store.denco.assembler.data.wms.BoxesRepository;
import store.denco.assembler.data.wms.WmsRepository;

public final class BoxWorkViewModel_Factory implements Factory<BoxWorkViewModel> {
  private final Provider<BoxesRepository> repositoryProvider;

  private final Provider<Outbox> outboxProvider;

  private final Provider<WmsRepository> wmsProvider;

  private final Provider<PrintRepository> printRepositoryProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<Context> contextProvider;

  /**
   * Private, so instances come only through create; the six provider fields are final and set once
   * here.
   */
  private BoxWorkViewModel_Factory(Provider<BoxesRepository> repositoryProvider,
      Provider<Outbox> outboxProvider, Provider<WmsRepository> wmsProvider,
      Provider<PrintRepository> printRepositoryProvider, Provider<SecureStore> secureStoreProvider,
      Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.outboxProvider = outboxProvider;
    this.wmsProvider = wmsProvider;
    this.printRepositoryProvider = printRepositoryProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BoxWorkViewModel get() {
    // Providers are read in the same order as newInstance's parameters, and a provider that throws
    // stops construction before any view model exists.
    return newInstance(repositoryProvider.get(), outboxProvider.get(), wmsProvider.get(), printRepositoryProvider.get(), secureStoreProvider.get(), contextProvider.get());
  }

  public static BoxWorkViewModel_Factory create(Provider<BoxesRepository> repositoryProvider,
      Provider<Outbox> outboxProvider, Provider<WmsRepository> wmsProvider,
      Provider<PrintRepository> printRepositoryProvider, Provider<SecureStore> secureStoreProvider,
      Provider<Context> contextProvider) {
    return new BoxWorkViewModel_Factory(repositoryProvider, outboxProvider, wmsProvider, printRepositoryProvider, secureStoreProvider, contextProvider);
  }

  /**
   * Direct construction path that takes values already resolved, so callers can build the view
   * model without going through providers.
   */
  public static BoxWorkViewModel newInstance(BoxesRepository repository, Outbox outbox,
      WmsRepository wms, PrintRepository printRepository, SecureStore secureStore,
      Context context) {
    return new BoxWorkViewModel(repository, outbox, wms, printRepository, secureStore, context);
  }
}
