/*
 * Builds ScanHomeViewModel objects for Dagger from four providers: Context, SecureStore,
 * ScanRepository and AppCoroutineExceptionHandler. create() wraps the providers in a new factory,
 * since the constructor is private. get() asks each provider for a value in that order and passes
 * the four values to newInstance, which calls the view model constructor directly. The factory
 * keeps no state beyond the providers, so every get() builds a fresh view model.
 */
package store.denco.assembler.feature.scanhome;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.core.AppCoroutineExceptionHandler;
import store.denco.assembler.data.scan.ScanRepository;
import store.denco.assembler.data.store.SecureStore;

public final class ScanHomeViewModel_Factory implements Factory<ScanHomeViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<ScanRepository> scanRepositoryProvider;

  private final Provider<AppCoroutineExceptionHandler> appExceptionHandlerProvider;

  private ScanHomeViewModel_Factory(Provider<Context> contextProvider,
      Provider<SecureStore> secureStoreProvider, Provider<ScanRepository> scanRepositoryProvider,
      Provider<AppCoroutineExceptionHandler> appExceptionHandlerProvider) {
    this.contextProvider = contextProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.scanRepositoryProvider = scanRepositoryProvider;
    this.appExceptionHandlerProvider = appExceptionHandlerProvider;
  }

  @Override
  public ScanHomeViewModel get() {
    // Providers are queried on each call rather than once at construction, so a provider that
    // returns new objects gives each view model its own dependencies.
    return newInstance(contextProvider.get(), secureStoreProvider.get(), scanRepositoryProvider.get(), appExceptionHandlerProvider.get());
  }

  public static ScanHomeViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SecureStore> secureStoreProvider, Provider<ScanRepository> scanRepositoryProvider,
      Provider<AppCoroutineExceptionHandler> appExceptionHandlerProvider) {
    return new ScanHomeViewModel_Factory(contextProvider, secureStoreProvider, scanRepositoryProvider, appExceptionHandlerProvider);
  }

  /**
   * Callers that already hold the dependencies can use this directly; arguments pass positionally,
   * in the constructor's order.
   */
  public static ScanHomeViewModel newInstance(Context context, SecureStore secureStore,
      ScanRepository scanRepository, AppCoroutineExceptionHandler appExceptionHandler) {
    return new ScanHomeViewModel(context, secureStore, scanRepository, appExceptionHandler);
  }
}
