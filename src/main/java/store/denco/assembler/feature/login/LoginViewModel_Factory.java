/*
 * Builds LoginViewModel instances for the Dagger graph. create stores providers for the auth
 * repository, secure store, last-session store, Context and app coroutine exception handler. Each
 * get call resolves all five and passes them to newInstance, which forwards them to the
 * constructor in that order.
 */
package store.denco.assembler.feature.login;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.core.AppCoroutineExceptionHandler;
import store.denco.assembler.data.auth.AuthRepository;
import store.denco.assembler.data.store.LastSessionStore;
import store.denco.assembler.data.store.SecureStore;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<LastSessionStore> lastSessionProvider;

  private final Provider<Context> contextProvider;

  /**
   * Source of the coroutine exception handler, which the view model receives as its last
   * constructor argument.
   */
  private final Provider<AppCoroutineExceptionHandler> appExceptionHandlerProvider;

  private LoginViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<SecureStore> secureStoreProvider, Provider<LastSessionStore> lastSessionProvider,
      Provider<Context> contextProvider,
      Provider<AppCoroutineExceptionHandler> appExceptionHandlerProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.lastSessionProvider = lastSessionProvider;
    this.contextProvider = contextProvider;
    this.appExceptionHandlerProvider = appExceptionHandlerProvider;
  }

  @Override
  public LoginViewModel get() {
    // Each call asks every provider again, so whether the view models share a secure store or
    // session store depends on how those providers were bound.
    return newInstance(authRepositoryProvider.get(), secureStoreProvider.get(), lastSessionProvider.get(), contextProvider.get(), appExceptionHandlerProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<SecureStore> secureStoreProvider,
      Provider<LastSessionStore> lastSessionProvider, Provider<Context> contextProvider,
      Provider<AppCoroutineExceptionHandler> appExceptionHandlerProvider) {
    return new LoginViewModel_Factory(authRepositoryProvider, secureStoreProvider, lastSessionProvider, contextProvider, appExceptionHandlerProvider);
  }

  /**
   * Lets code that already holds the five dependencies build the view model directly; the
   * parameter order mirrors the constructor's.
   */
  public static LoginViewModel newInstance(AuthRepository authRepository, SecureStore secureStore,
      LastSessionStore lastSession, Context context,
      AppCoroutineExceptionHandler appExceptionHandler) {
    return new LoginViewModel(authRepository, secureStore, lastSession, context, appExceptionHandler);
  }
}
