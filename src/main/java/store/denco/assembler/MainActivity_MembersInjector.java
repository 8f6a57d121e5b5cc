/*
 * Fills the secureStore field of an already constructed MainActivity. The create method wraps a
 * SecureStore provider. On each call, injectMembers asks that provider for a value and hands it to
 * injectSecureStore, which assigns the field directly.
 */
package store.denco.assembler;

import dagger.MembersInjector;
import dagger.internal.Provider;

import store.denco.assembler.data.store.SecureStore;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SecureStore> secureStoreProvider;

  private MainActivity_MembersInjector(Provider<SecureStore> secureStoreProvider) {
    this.secureStoreProvider = secureStoreProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectSecureStore(instance, secureStoreProvider.get());
  }

  public static MembersInjector<MainActivity> create(Provider<SecureStore> secureStoreProvider) {
    return new MainActivity_MembersInjector(secureStoreProvider);
  }

  /**
   * This assigns the field without going through any setter, so the field must stay visible from
   * this package.
   */
  public static void injectSecureStore(MainActivity instance, SecureStore secureStore) {
    instance.secureStore = secureStore;
  }
}
