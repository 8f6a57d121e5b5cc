/*
 * Creates a ZoneStore from a Context taken from the injected provider; get calls newInstance,
 * which builds a new store on each call.
 */
package store.denco.assembler.data.offline.zone;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ZoneStore_Factory implements Factory<ZoneStore> {
  private final Provider<Context> contextProvider;

  private ZoneStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ZoneStore get() {
    return newInstance(contextProvider.get());
  }

  public static ZoneStore_Factory create(Provider<Context> contextProvider) {
    return new ZoneStore_Factory(contextProvider);
  }

  public static ZoneStore newInstance(Context context) {
    return new ZoneStore(context);
  }
}
