/*
 * Builds ApkInstaller objects for Dagger from a Context provider. create() wraps the provider, and
 * get() fetches a Context on each call and passes it to newInstance, which calls the constructor.
 */
package store.denco.assembler.feature.update;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ApkInstaller_Factory implements Factory<ApkInstaller> {
  private final Provider<Context> contextProvider;

  private ApkInstaller_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ApkInstaller get() {
    return newInstance(contextProvider.get());
  }

  public static ApkInstaller_Factory create(Provider<Context> contextProvider) {
    return new ApkInstaller_Factory(contextProvider);
  }

  public static ApkInstaller newInstance(Context context) {
    return new ApkInstaller(context);
  }
}
