/*
 * Builds RemarkViewModel instances for Dagger from four providers that create captures. Each get
 * call asks them for a context, print repository, label renderer and secure store, in that order.
 * It passes these to newInstance, which calls the constructor, so code that already holds the four
 * objects can call newInstance directly.
 */
package store.denco.assembler.feature.remark;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.print.PrintRepository;
import store.denco.assembler.data.print.RemarkLabelRenderer;
import store.denco.assembler.data.store.SecureStore;

public final class RemarkViewModel_Factory implements Factory<RemarkViewModel> {
  /**
   * The fields hold providers rather than values, so nothing is resolved when the factory is
   * built; dependencies are fetched only when get runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<PrintRepository> printRepositoryProvider;

  private final Provider<RemarkLabelRenderer> labelRendererProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private RemarkViewModel_Factory(Provider<Context> contextProvider,
      Provider<PrintRepository> printRepositoryProvider,
      Provider<RemarkLabelRenderer> labelRendererProvider,
      Provider<SecureStore> secureStoreProvider) {
    this.contextProvider = contextProvider;
    this.printRepositoryProvider = printRepositoryProvider;
    this.labelRendererProvider = labelRendererProvider;
    this.secureStoreProvider = secureStoreProvider;
  }

  @Override
  public RemarkViewModel get() {
    // A new view model is built on every call. Whether the renderer, repository or store is shared
    // between instances depends on how their providers are scoped, not on this factory.
    return newInstance(contextProvider.get(), printRepositoryProvider.get(), labelRendererProvider.get(), secureStoreProvider.get());
  }

  public static RemarkViewModel_Factory create(Provider<Context> contextProvider,
      Provider<PrintRepository> printRepositoryProvider,
      Provider<RemarkLabelRenderer> labelRendererProvider,
      Provider<SecureStore> secureStoreProvider) {
    return new RemarkViewModel_Factory(contextProvider, printRepositoryProvider, labelRendererProvider, secureStoreProvider);
  }

  public static RemarkViewModel newInstance(Context context, PrintRepository printRepository,
      RemarkLabelRenderer labelRenderer, SecureStore secureStore) {
    return new RemarkViewModel(context, printRepository, labelRenderer, secureStore);
  }
}
