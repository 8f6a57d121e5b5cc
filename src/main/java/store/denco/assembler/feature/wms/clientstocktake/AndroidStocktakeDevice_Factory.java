/*
 * Builds AndroidStocktakeDevice from a Context and a SecureStore, each fetched from its provider
 * on every get call. The result feeds ClientStocktakeModule_ProvideStocktakeDeviceFactory, which
 * hands it on as the StocktakeDevice that ClientStocktakeViewModel needs.
 */
package store.denco.assembler.feature.wms.clientstocktake;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.store.SecureStore;

public final class AndroidStocktakeDevice_Factory implements Factory<AndroidStocktakeDevice> {
  private final Provider<Context> contextProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private AndroidStocktakeDevice_Factory(Provider<Context> contextProvider,
      Provider<SecureStore> secureStoreProvider) {
    this.contextProvider = contextProvider;
    this.secureStoreProvider = secureStoreProvider;
  }

  @Override
  public AndroidStocktakeDevice get() {
    // The Context is resolved before the SecureStore, which matches the constructor's parameter
    // order; if either provider throws, no device is built.
    return newInstance(contextProvider.get(), secureStoreProvider.get());
  }

  public static AndroidStocktakeDevice_Factory create(Provider<Context> contextProvider,
      Provider<SecureStore> secureStoreProvider) {
    return new AndroidStocktakeDevice_Factory(contextProvider, secureStoreProvider);
  }

  /**
   * Direct construction path for values already resolved, so the device can be built without
   * providers.
   */
  public static AndroidStocktakeDevice newInstance(Context context, SecureStore secureStore) {
    return new AndroidStocktakeDevice(context, secureStore);
  }
}
