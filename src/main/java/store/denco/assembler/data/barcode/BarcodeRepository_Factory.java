/*
 * Builds BarcodeRepository objects from a BarcodeApi and an Android Context. The create method
 * stores one provider for each of them. On each call, get asks both providers for a value and
 * hands the results to newInstance, which calls the BarcodeRepository constructor.
 */
package store.denco.assembler.data.barcode;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.net.api.BarcodeApi;

public final class BarcodeRepository_Factory implements Factory<BarcodeRepository> {
  private final Provider<BarcodeApi> barcodeApiProvider;

  private final Provider<Context> contextProvider;

  private BarcodeRepository_Factory(Provider<BarcodeApi> barcodeApiProvider,
      Provider<Context> contextProvider) {
    this.barcodeApiProvider = barcodeApiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BarcodeRepository get() {
    // The BarcodeApi provider is queried before the Context provider. If either provider throws,
    // no repository is created.
    return newInstance(barcodeApiProvider.get(), contextProvider.get());
  }

  public static BarcodeRepository_Factory create(Provider<BarcodeApi> barcodeApiProvider,
      Provider<Context> contextProvider) {
    return new BarcodeRepository_Factory(barcodeApiProvider, contextProvider);
  }

  public static BarcodeRepository newInstance(BarcodeApi barcodeApi, Context context) {
    return new BarcodeRepository(barcodeApi, context);
  }
}
