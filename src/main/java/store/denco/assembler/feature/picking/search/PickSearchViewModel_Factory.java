/*
 * Builds PickSearchViewModel from five providers: a WmsRepository, the SavedStateHandle, a
 * PickOpStore, an Outbox and a Context. create keeps the providers unresolved; get resolves all of
 * them on every call and hands them to newInstance, which calls the constructor. Nothing is built
 * until get.
 */
package store.denco.assembler.feature.picking.search;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.offline.PickOpStore;
import store.denco.assembler.data.outbox.Outbox;
import store.denco.assembler.data.wms.WmsRepository;

public final class PickSearchViewModel_Factory implements Factory<PickSearchViewModel> {
  private final Provider<WmsRepository> repositoryProvider;

  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<PickOpStore> opStoreProvider;

  private final Provider<Outbox> outboxProvider;

  private final Provider<Context> contextProvider;

  /**
   * Private, so only create builds this factory; the stored fields follow the constructor's
   * parameter order.
   */
  private PickSearchViewModel_Factory(Provider<WmsRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateProvider, Provider<PickOpStore> opStoreProvider,
      Provider<Outbox> outboxProvider, Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.savedStateProvider = savedStateProvider;
    this.opStoreProvider = opStoreProvider;
    this.outboxProvider = outboxProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PickSearchViewModel get() {
    // Providers are asked left to right, so the repository comes first and the context last,
    // matching newInstance's signature.
    return newInstance(repositoryProvider.get(), savedStateProvider.get(), opStoreProvider.get(), outboxProvider.get(), contextProvider.get());
  }

  public static PickSearchViewModel_Factory create(Provider<WmsRepository> repositoryProvider,
      Provider<SavedStateHandle> savedStateProvider, Provider<PickOpStore> opStoreProvider,
      Provider<Outbox> outboxProvider, Provider<Context> contextProvider) {
    return new PickSearchViewModel_Factory(repositoryProvider, savedStateProvider, opStoreProvider, outboxProvider, contextProvider);
  }

  /**
   * Static path that takes the five dependencies directly, with no provider involved.
   */
  public static PickSearchViewModel newInstance(WmsRepository repository,
      SavedStateHandle savedState, PickOpStore opStore, Outbox outbox, Context context) {
    return new PickSearchViewModel(repository, savedState, opStore, outbox, context);
  }
}
