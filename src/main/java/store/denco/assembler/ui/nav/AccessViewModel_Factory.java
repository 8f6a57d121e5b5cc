/*
 * Builds AccessViewModel objects from a SecureStore supplied by a single provider. create keeps
 * the provider, and get reads it on every call and passes the value to newInstance. Each call
 * therefore returns a new view model, while the store's sharing depends on its provider.
 */
package store.denco.assembler.ui.nav;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.store.SecureStore;

public final class AccessViewModel_Factory implements Factory<AccessViewModel> {
  private final Provider<SecureStore> secureStoreProvider;

  private AccessViewModel_Factory(Provider<SecureStore> secureStoreProvider) {
    this.secureStoreProvider = secureStoreProvider;
  }

  @Override
  public AccessViewModel get() {
    return newInstance(secureStoreProvider.get());
  }

  public static AccessViewModel_Factory create(Provider<SecureStore> secureStoreProvider) {
    return new AccessViewModel_Factory(secureStoreProvider);
  }

  public static AccessViewModel newInstance(SecureStore secureStore) {
    return new AccessViewModel(secureStore);
  }
}
