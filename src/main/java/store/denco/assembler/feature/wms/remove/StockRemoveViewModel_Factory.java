/*
 * Builds a StockRemoveViewModel from three providers: a Context, a WmsRepository and an Outbox.
 * create stores the providers. Each call to get resolves them in that order and passes them to
 * newInstance, which invokes the constructor.
 */
package store.denco.assembler.feature.wms.remove;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.outbox.Outbox;
import store.denco.assembler.data.wms.WmsRepository;

public final class StockRemoveViewModel_Factory implements Factory<StockRemoveViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<WmsRepository> repositoryProvider;

  private final Provider<Outbox> outboxProvider;

  private StockRemoveViewModel_Factory(Provider<Context> contextProvider,
      Provider<WmsRepository> repositoryProvider, Provider<Outbox> outboxProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.outboxProvider = outboxProvider;
  }

  @Override
  public StockRemoveViewModel get() {
    // A new view model is built on each call. Whether the context, repository and outbox are
    // shared between view models depends on the providers.
    return newInstance(contextProvider.get(), repositoryProvider.get(), outboxProvider.get());
  }

  public static StockRemoveViewModel_Factory create(Provider<Context> contextProvider,
      Provider<WmsRepository> repositoryProvider, Provider<Outbox> outboxProvider) {
    return new StockRemoveViewModel_Factory(contextProvider, repositoryProvider, outboxProvider);
  }

  /**
   * The parameter order mirrors the StockRemoveViewModel constructor, with the context first, and
   * get relies on that order.
   */
  public static StockRemoveViewModel newInstance(Context context,
      WmsRepository repository, Outbox outbox) {
    return new StockRemoveViewModel(context, repository, outbox);
  }
}
