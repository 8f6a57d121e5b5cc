/*
 * Hands Dagger a SettingsRepository backed by whatever SecureStore the held provider returns. The
 * store is fetched on each get() call, not when the factory is created.
 */
package store.denco.assembler.data.settings;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.store.SecureStore;

public final class SettingsRepository_Factory implements Factory<SettingsRepository> {
  private final Provider<SecureStore> secureStoreProvider;

  private SettingsRepository_Factory(Provider<SecureStore> secureStoreProvider) {
    this.secureStoreProvider = secureStoreProvider;
  }

  @Override
  public SettingsRepository get() {
    return newInstance(secureStoreProvider.get());
  }

  /**
   * create() only stores the provider. Nothing is resolved until get(), so graph setup does not
   * construct a SecureStore.
   */
  public static SettingsRepository_Factory create(Provider<SecureStore> secureStoreProvider) {
    return new SettingsRepository_Factory(secureStoreProvider);
  }

  public static SettingsRepository newInstance(SecureStore secureStore) {
    return new SettingsRepository(secureStore);
  }
}
