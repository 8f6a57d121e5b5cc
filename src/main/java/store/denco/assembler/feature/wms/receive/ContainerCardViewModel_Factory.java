/*
 * Builds ContainerCardViewModel instances for Dagger from three providers that create captures
 * once. Each get resolves the repository, receive session and context providers and passes them to
 * newInstance, which calls the constructor directly.
 */
package store.denco.assembler.feature.wms.receive;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.wms.WmsRepository;

public final class ContainerCardViewModel_Factory implements Factory<ContainerCardViewModel> {
  private final Provider<WmsRepository> repositoryProvider;

  private final Provider<ReceiveSession> sessionProvider;

  private final Provider<Context> contextProvider;

  /**
   * Private, so instances come only through create.
   */
  private ContainerCardViewModel_Factory(Provider<WmsRepository> repositoryProvider,
      Provider<ReceiveSession> sessionProvider, Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.sessionProvider = sessionProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ContainerCardViewModel get() {
    // Argument order matches the constructor: repository, session, context. Whether view models
    // share one session object depends on how the session provider behaves, since nothing here
    // caches it.
    return newInstance(repositoryProvider.get(), sessionProvider.get(), contextProvider.get());
  }

  public static ContainerCardViewModel_Factory create(Provider<WmsRepository> repositoryProvider,
      Provider<ReceiveSession> sessionProvider, Provider<Context> contextProvider) {
    return new ContainerCardViewModel_Factory(repositoryProvider, sessionProvider, contextProvider);
  }

  public static ContainerCardViewModel newInstance(WmsRepository repository,
      ReceiveSession session, Context context) {
    return new ContainerCardViewModel(repository, session, context);
  }
}
