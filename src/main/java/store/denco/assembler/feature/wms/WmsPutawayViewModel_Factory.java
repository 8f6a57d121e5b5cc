/*
 * Builds a WmsPutawayViewModel for dependency injection from three providers: a WmsRepository, an
 * Android Context and an Outbox. create wraps the providers in a factory, and get asks each
 * provider for a value and hands the three values to newInstance, which calls the view model
 * constructor in repository, context, outbox order.
 */
package store.denco.assembler.feature.wms;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.outbox.Outbox;
import store.denco.assembler.data.wms.WmsRepository;

public final class WmsPutawayViewModel_Factory implements Factory<WmsPutawayViewModel> {
  private final Provider<WmsRepository> repositoryProvider;

  private final Provider<Context> contextProvider;

  private final Provider<Outbox> outboxProvider;

  /**
   * Private, so a factory can only be obtained through create.
   */
  private WmsPutawayViewModel_Factory(Provider<WmsRepository> repositoryProvider,
      Provider<Context> contextProvider, Provider<Outbox> outboxProvider) {
    this.repositoryProvider = repositoryProvider;
    this.contextProvider = contextProvider;
    this.outboxProvider = outboxProvider;
  }

  @Override
  public WmsPutawayViewModel get() {
    // Each call builds a new view model from fresh provider values; this factory caches no
    // instance.
    return newInstance(repositoryProvider.get(), contextProvider.get(), outboxProvider.get());
  }

  public static WmsPutawayViewModel_Factory create(Provider<WmsRepository> repositoryProvider,
      Provider<Context> contextProvider, Provider<Outbox> outboxProvider) {
    return new WmsPutawayViewModel_Factory(repositoryProvider, contextProvider, outboxProvider);
  }

  public static WmsPutawayViewModel newInstance(WmsRepository repository, Context context,
      Outbox outbox) {
    return new WmsPutawayViewModel(repository, context, outbox);
  }
}
