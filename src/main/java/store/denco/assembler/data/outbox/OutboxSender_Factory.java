/*
 * Creates an OutboxSender from six dependencies: a WmsRepository, a Context, a RozyskRepository, a
 * KizRepository, a BoxesRepository and an Outbox. create stores one provider for each, get
 * resolves all six on every call, and newInstance passes them to the OutboxSender constructor. No
 * instance is held in this factory, so each get produces a new sender unless the surrounding
 * provider caches it.
 */
package store.denco.assembler.data.outbox;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.wms.BoxesRepository;
import store.denco.assembler.data.wms.KizRepository;
import store.denco.assembler.data.wms.WmsRepository;
import store.denco.assembler.feature.rozysk.RozyskRepository;

public final class OutboxSender_Factory implements Factory<OutboxSender> {
  /**
   * Provider for the WmsRepository, which is the first constructor argument of OutboxSender.
   */
  private final Provider<WmsRepository> repositoryProvider;

  private final Provider<Context> contextProvider;

  private final Provider<RozyskRepository> rozyskProvider;

  private final Provider<KizRepository> kizProvider;

  private final Provider<BoxesRepository> boxesProvider;

  /**
   * Provider for the Outbox, passed last to the OutboxSender constructor.
   */
  private final Provider<Outbox> outboxProvider;

  private OutboxSender_Factory(Provider<WmsRepository> repositoryProvider,
      Provider<Context> contextProvider, Provider<RozyskRepository> rozyskProvider,
      Provider<KizRepository> kizProvider, Provider<BoxesRepository> boxesProvider,
      Provider<Outbox> outboxProvider) {
    this.repositoryProvider = repositoryProvider;
    this.contextProvider = contextProvider;
    this.rozyskProvider = rozyskProvider;
    this.kizProvider = kizProvider;
    this.boxesProvider = boxesProvider;
    this.outboxProvider = outboxProvider;
  }

  @Override
  public OutboxSender get() {
    // The six providers are read in the OutboxSender constructor's parameter order; the
    // repositories are resolved before the Outbox, so a failure building any of them stops the
    // call before a sender exists.
    return newInstance(repositoryProvider.get(), contextProvider.get(), rozyskProvider.get(), kizProvider.get(), boxesProvider.get(), outboxProvider.get());
  }

  public static OutboxSender_Factory create(Provider<WmsRepository> repositoryProvider,
      Provider<Context> contextProvider, Provider<RozyskRepository> rozyskProvider,
      Provider<KizRepository> kizProvider, Provider<BoxesRepository> boxesProvider,
      Provider<Outbox> outboxProvider) {
    return new OutboxSender_Factory(repositoryProvider, contextProvider, rozyskProvider, kizProvider, boxesProvider, outboxProvider);
  }

  public static OutboxSender newInstance(WmsRepository repository, Context context,
      RozyskRepository rozysk, KizRepository kiz, BoxesRepository boxes, Outbox outbox) {
    // The argument order here must match the OutboxSender constructor exactly, because several
    // parameters would be swapped silently only if their types matched, which they do not here.
    return new OutboxSender(repository, context, rozysk, kiz, boxes, outbox);
  }
}
