/*
 * Builds WmsContainerContentViewModel instances from a WmsRepository, an Android Context and an
 * Outbox. create stores one provider for each. Every get resolves all three in constructor order
 * and passes them to newInstance, which runs the constructor, so each call returns a new
 * ViewModel.
 */
package store.denco.assembler.feature.wms;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.outbox.Outbox;
import store.denco.assembler.data.wms.WmsRepository;

public final class WmsContainerContentViewModel_Factory implements Factory<WmsContainerContentViewModel> {
  private final Provider<WmsRepository> repositoryProvider;

  private final Provider<Context> contextProvider;

  private final Provider<Outbox> outboxProvider;

  private WmsContainerContentViewModel_Factory(Provider<WmsRepository> repositoryProvider,
      Provider<Context> contextProvider, Provider<Outbox> outboxProvider) {
    this.repositoryProvider = repositoryProvider;
    this.contextProvider = contextProvider;
    this.outboxProvider = outboxProvider;
  }

  @Override
  public WmsContainerContentViewModel get() {
    // The providers are resolved left to right, repository first and outbox last, and each is
    // resolved once per ViewModel built.
    return newInstance(repositoryProvider.get(), contextProvider.get(), outboxProvider.get());
  }

  public static WmsContainerContentViewModel_Factory create(
      Provider<WmsRepository> repositoryProvider, Provider<Context> contextProvider,
      Provider<Outbox> outboxProvider) {
    return new WmsContainerContentViewModel_Factory(repositoryProvider, contextProvider, outboxProvider);
  }

  /**
   * This method takes already-resolved dependencies, so it constructs a ViewModel without going
   * through any Provider.
   */
  public static WmsContainerContentViewModel newInstance(WmsRepository repository, Context context,
      Outbox outbox) {
    return new WmsContainerContentViewModel(repository, context, outbox);
  }
}
