/*
 * Creates TokenAuthenticator instances from a SecureStore and an AuthApi source. create stores the
 * two providers, and get builds a new authenticator through newInstance on every call.
 */
package store.denco.assembler.data.net;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.net.api.AuthApi;
import store.denco.assembler.data.store.SecureStore;

public final class TokenAuthenticator_Factory implements Factory<TokenAuthenticator> {
  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<AuthApi> authApiProvider;

  private TokenAuthenticator_Factory(Provider<SecureStore> secureStoreProvider,
      Provider<AuthApi> authApiProvider) {
    this.secureStoreProvider = secureStoreProvider;
    this.authApiProvider = authApiProvider;
  }

  @Override
  public TokenAuthenticator get() {
    // SecureStore is resolved at once, but the AuthApi provider itself is passed on, so building
    // the authenticator does not build an AuthApi; the authenticator obtains one only when it
    // calls get on that provider.
    return newInstance(secureStoreProvider.get(), authApiProvider);
  }

  public static TokenAuthenticator_Factory create(Provider<SecureStore> secureStoreProvider,
      Provider<AuthApi> authApiProvider) {
    return new TokenAuthenticator_Factory(secureStoreProvider, authApiProvider);
  }

  public static TokenAuthenticator newInstance(SecureStore secureStore,
      javax.inject.Provider<AuthApi> authApi) {
    // A fresh TokenAuthenticator is constructed on each call; no instance is kept here.
    return new TokenAuthenticator(secureStore, authApi);
  }
}
