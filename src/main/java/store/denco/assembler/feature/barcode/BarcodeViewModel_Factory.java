/*
 * Builds BarcodeViewModel instances for the Dagger graph. create wraps a repository provider and a
 * Context provider, and each get call pulls one value from each and passes them to newInstance,
 * which calls the constructor.
 */
package store.denco.assembler.feature.barcode;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.barcode.BarcodeRepository;

public final class BarcodeViewModel_Factory implements Factory<BarcodeViewModel> {
  private final Provider<BarcodeRepository> barcodeRepositoryProvider;

  private final Provider<Context> contextProvider;

  private BarcodeViewModel_Factory(Provider<BarcodeRepository> barcodeRepositoryProvider,
      Provider<Context> contextProvider) {
    this.barcodeRepositoryProvider = barcodeRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BarcodeViewModel get() {
    // Both providers are asked again on every call, so whether the view models share a repository
    // or Context depends on the providers passed to create.
    return newInstance(barcodeRepositoryProvider.get(), contextProvider.get());
  }

  public static BarcodeViewModel_Factory create(
      Provider<BarcodeRepository> barcodeRepositoryProvider, Provider<Context> contextProvider) {
    return new BarcodeViewModel_Factory(barcodeRepositoryProvider, contextProvider);
  }

  public static BarcodeViewModel newInstance(BarcodeRepository barcodeRepository, Context context) {
    return new BarcodeViewModel(barcodeRepository, context);
  }
}
