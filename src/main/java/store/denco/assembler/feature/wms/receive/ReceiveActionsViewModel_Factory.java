/*
 * Builds ReceiveActionsViewModel instances for Dagger from a repository provider and a context
 * provider that create captures. Each get resolves both and passes them to newInstance, which
 * calls the constructor directly.
 */
package store.denco.assembler.feature.wms.receive;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.wms.WmsRepository;

public final class ReceiveActionsViewModel_Factory implements Factory<ReceiveActionsViewModel> {
  private final Provider<WmsRepository> repositoryProvider;

  private final Provider<Context> contextProvider;

  /**
   * Private, so instances come only through create.
   */
  private ReceiveActionsViewModel_Factory(Provider<WmsRepository> repositoryProvider,
      Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ReceiveActionsViewModel get() {
    // Order matches the constructor: repository, then context. Nothing is cached, so every call
    // returns a new view model.
    return newInstance(repositoryProvider.get(), contextProvider.get());
  }

  public static ReceiveActionsViewModel_Factory create(Provider<WmsRepository> repositoryProvider,
      Provider<Context> contextProvider) {
    return new ReceiveActionsViewModel_Factory(repositoryProvider, contextProvider);
  }

  public static ReceiveActionsViewModel newInstance(WmsRepository repository, Context context) {
    return new ReceiveActionsViewModel(repository, context);
  }
}
