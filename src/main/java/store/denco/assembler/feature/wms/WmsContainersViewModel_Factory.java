/*
 * Builds WmsContainersViewModel instances from five dependencies: a WmsRepository, a
 * PrintRepository, a SecureStore, an Android Context and an Outbox. create stores one provider for
 * each. Every get resolves all five in that order and passes them to newInstance, which calls the
 * constructor, so each call produces a new ViewModel.
 */
package store.denco.assembler.feature.wms;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.outbox.Outbox;
import store.denco.assembler.data.print.PrintRepository;
import store.denco.assembler.data.store.SecureStore;
import store.denco.assembler.data.wms.WmsRepository;

public final class WmsContainersViewModel_Factory implements Factory<WmsContainersViewModel> {
  private final Provider<WmsRepository> repositoryProvider;

  private final Provider<PrintRepository> printRepositoryProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<Context> contextProvider;

  private final Provider<Outbox> outboxProvider;

  /**
   * The parameter order here, in create and in newInstance follows the ViewModel constructor;
   * adding a dependency means changing all three together.
   */
  private WmsContainersViewModel_Factory(Provider<WmsRepository> repositoryProvider,
      Provider<PrintRepository> printRepositoryProvider,
      Provider<SecureStore> secureStoreProvider, Provider<Context> contextProvider,
      Provider<Outbox> outboxProvider) {
    this.repositoryProvider = repositoryProvider;
    this.printRepositoryProvider = printRepositoryProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.contextProvider = contextProvider;
    this.outboxProvider = outboxProvider;
  }

  @Override
  public WmsContainersViewModel get() {
    // All five parameter types differ, so a reordering here would fail to compile rather than
    // silently pass one dependency in place of another. Each provider is resolved once per
    // ViewModel built.
    return newInstance(repositoryProvider.get(), printRepositoryProvider.get(), secureStoreProvider.get(), contextProvider.get(), outboxProvider.get());
  }

  public static WmsContainersViewModel_Factory create(
      Provider<WmsRepository> repositoryProvider,
      Provider<PrintRepository> printRepositoryProvider,
      Provider<SecureStore> secureStoreProvider, Provider<Context> contextProvider,
      Provider<Outbox> outboxProvider) {
    return new WmsContainersViewModel_Factory(repositoryProvider, printRepositoryProvider, secureStoreProvider, contextProvider, outboxProvider);
  }

  public static WmsContainersViewModel newInstance(WmsRepository repository,
      PrintRepository printRepository, SecureStore secureStore, Context context, Outbox outbox) {
    return new WmsContainersViewModel(repository, printRepository, secureStore, context, outbox);
  }
}
