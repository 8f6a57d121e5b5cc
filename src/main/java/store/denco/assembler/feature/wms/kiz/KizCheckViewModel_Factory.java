/*
 * Builds KizCheckViewModel instances for Dagger from three providers that create captures once.
 * Each get resolves the repository, outbox and context providers and passes the results to
 * newInstance, which calls the constructor directly.
 */
package store.denco.assembler.feature.wms.kiz;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.outbox.Outbox;
import store.denco.assembler.data.wms.KizRepository;

public final class KizCheckViewModel_Factory implements Factory<KizCheckViewModel> {
  private final Provider<KizRepository> repositoryProvider;

  private final Provider<Outbox> outboxProvider;

  private final Provider<Context> contextProvider;

  /**
   * Private, so instances come only through create.
   */
  private KizCheckViewModel_Factory(Provider<KizRepository> repositoryProvider,
      Provider<Outbox> outboxProvider, Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.outboxProvider = outboxProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public KizCheckViewModel get() {
    // Argument order must match the constructor: repository, outbox, context. Nothing is cached
    // here, so every call returns a new view model.
    return newInstance(repositoryProvider.get(), outboxProvider.get(), contextProvider.get());
  }

  public static KizCheckViewModel_Factory create(Provider<KizRepository> repositoryProvider,
      Provider<Outbox> outboxProvider, Provider<Context> contextProvider) {
    return new KizCheckViewModel_Factory(repositoryProvider, outboxProvider, contextProvider);
  }

  public static KizCheckViewModel newInstance(KizRepository repository, Outbox outbox,
      Context context) {
    return new KizCheckViewModel(repository, outbox, context);
  }
}
