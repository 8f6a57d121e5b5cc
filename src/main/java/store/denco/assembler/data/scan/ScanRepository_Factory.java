/*
 * Builds a ScanRepository from a ScanApi and a Context. Both are looked up through providers only
 * when get() runs, so the factory can exist before those dependencies are built. newInstance() is
 * the shared constructor call.
 */
package store.denco.assembler.data.scan;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.net.api.ScanApi;

public final class ScanRepository_Factory implements Factory<ScanRepository> {
  private final Provider<ScanApi> scanApiProvider;

  private final Provider<Context> contextProvider;

  private ScanRepository_Factory(Provider<ScanApi> scanApiProvider,
      Provider<Context> contextProvider) {
    this.scanApiProvider = scanApiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ScanRepository get() {
    // The providers are resolved in constructor argument order: the API first, then the Context.
    return newInstance(scanApiProvider.get(), contextProvider.get());
  }

  public static ScanRepository_Factory create(Provider<ScanApi> scanApiProvider,
      Provider<Context> contextProvider) {
    return new ScanRepository_Factory(scanApiProvider, contextProvider);
  }

  public static ScanRepository newInstance(ScanApi scanApi, Context context) {
    return new ScanRepository(scanApi, context);
  }
}
