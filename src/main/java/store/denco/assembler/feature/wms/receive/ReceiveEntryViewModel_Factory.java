/*
 * Builds ReceiveEntryViewModel instances for Dagger from three providers that create captures
 * once. Each get resolves the repository, context and receive session providers and passes them to
 * newInstance, which calls the constructor directly.
 */
package store.denco.assembler.feature.wms.receive;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.wms.WmsRepository;

public final class ReceiveEntryViewModel_Factory implements Factory<ReceiveEntryViewModel> {
  private final Provider<WmsRepository> repositoryProvider;

  private final Provider<Context> contextProvider;

  private final Provider<ReceiveSession> sessionProvider;

  /**
   * Private, so instances come only through create. The parameter order of create mirrors the
   * constructor.
   */
  private ReceiveEntryViewModel_Factory(Provider<WmsRepository> repositoryProvider,
      Provider<Context> contextProvider, Provider<ReceiveSession> sessionProvider) {
    this.repositoryProvider = repositoryProvider;
    this.contextProvider = contextProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public ReceiveEntryViewModel get() {
    // The order here is repository, context, session, unlike the ContainerCardViewModel factory,
    // and it must follow the constructor signature.
    return newInstance(repositoryProvider.get(), contextProvider.get(), sessionProvider.get());
  }

  public static ReceiveEntryViewModel_Factory create(Provider<WmsRepository> repositoryProvider,
      Provider<Context> contextProvider, Provider<ReceiveSession> sessionProvider) {
    return new ReceiveEntryViewModel_Factory(repositoryProvider, contextProvider, sessionProvider);
  }

  public static ReceiveEntryViewModel newInstance(WmsRepository repository, Context context,
      ReceiveSession session) {
    return new ReceiveEntryViewModel(repository, context, session);
  }
}
