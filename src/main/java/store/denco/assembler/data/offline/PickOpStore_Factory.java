/*
 * Creates a PickOpStore from a Context taken from the injected provider; get builds a new store
 * through newInstance on each call, and create wires in the provider.
 */
package store.denco.assembler.data.offline;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PickOpStore_Factory implements Factory<PickOpStore> {
  private final Provider<Context> contextProvider;

  private PickOpStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PickOpStore get() {
    return newInstance(contextProvider.get());
  }

  public static PickOpStore_Factory create(Provider<Context> contextProvider) {
    return new PickOpStore_Factory(contextProvider);
  }

  public static PickOpStore newInstance(Context context) {
    return new PickOpStore(context);
  }
}
