/*
 * Builds PrintViewModel instances for Dagger. create stores three providers, and each get call
 * asks them for a print repository, a secure store and a context, in that order. It hands the
 * three values to newInstance, which calls the constructor. Callers that already hold the three
 * objects can call newInstance directly and skip the providers.
 */
package store.denco.assembler.feature.print;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.print.PrintRepository;
import store.denco.assembler.data.store.SecureStore;

public final class PrintViewModel_Factory implements Factory<PrintViewModel> {
  private final Provider<PrintRepository> printRepositoryProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<Context> contextProvider;

  private PrintViewModel_Factory(Provider<PrintRepository> printRepositoryProvider,
      Provider<SecureStore> secureStoreProvider, Provider<Context> contextProvider) {
    this.printRepositoryProvider = printRepositoryProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PrintViewModel get() {
    // The providers are queried on every call and a new view model is built each time. Whether the
    // repository or store is shared between view models therefore depends on how those providers
    // are scoped, not on this factory.
    return newInstance(printRepositoryProvider.get(), secureStoreProvider.get(), contextProvider.get());
  }

  public static PrintViewModel_Factory create(Provider<PrintRepository> printRepositoryProvider,
      Provider<SecureStore> secureStoreProvider, Provider<Context> contextProvider) {
    return new PrintViewModel_Factory(printRepositoryProvider, secureStoreProvider, contextProvider);
  }

  public static PrintViewModel newInstance(PrintRepository printRepository,
      SecureStore secureStore, Context context) {
    return new PrintViewModel(printRepository, secureStore, context);
  }
}
