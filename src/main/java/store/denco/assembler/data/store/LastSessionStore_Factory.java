/*
 * Supplies LastSessionStore objects whose only dependency, a Context, is fetched lazily from the
 * provider on each get() call.
 */
package store.denco.assembler.data.store;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LastSessionStore_Factory implements Factory<LastSessionStore> {
  private final Provider<Context> contextProvider;

  private LastSessionStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LastSessionStore get() {
    return newInstance(contextProvider.get());
  }

  /**
   * create() captures the provider without calling it, so building the factory never constructs a
   * store that depends on a Context.
   */
  public static LastSessionStore_Factory create(Provider<Context> contextProvider) {
    return new LastSessionStore_Factory(contextProvider);
  }

  public static LastSessionStore newInstance(Context context) {
    return new LastSessionStore(context);
  }
}
