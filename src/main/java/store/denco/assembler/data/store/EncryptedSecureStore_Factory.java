/*
 * Gives Dagger an EncryptedSecureStore built from the Context that the stored provider yields when
 * get() runs.
 */
package store.denco.assembler.data.store;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EncryptedSecureStore_Factory implements Factory<EncryptedSecureStore> {
  private final Provider<Context> contextProvider;

  private EncryptedSecureStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EncryptedSecureStore get() {
    // A new store object is built on every call. Any sharing of one instance must come from
    // scoping applied outside this factory.
    return newInstance(contextProvider.get());
  }

  public static EncryptedSecureStore_Factory create(Provider<Context> contextProvider) {
    return new EncryptedSecureStore_Factory(contextProvider);
  }

  public static EncryptedSecureStore newInstance(Context context) {
    return new EncryptedSecureStore(context);
  }
}
