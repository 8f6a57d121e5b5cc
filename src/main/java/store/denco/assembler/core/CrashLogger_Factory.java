/*
 * Builds CrashLogger objects from an Android Context. The create method stores a Context provider.
 * On each call, get fetches a Context from that provider and passes it to newInstance, which calls
 * the CrashLogger constructor.
 */
package store.denco.assembler.core;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CrashLogger_Factory implements Factory<CrashLogger> {
  private final Provider<Context> contextProvider;

  private CrashLogger_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CrashLogger get() {
    return newInstance(contextProvider.get());
  }

  public static CrashLogger_Factory create(Provider<Context> contextProvider) {
    return new CrashLogger_Factory(contextProvider);
  }

  public static CrashLogger newInstance(Context context) {
    return new CrashLogger(context);
  }
}
