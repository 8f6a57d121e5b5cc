/*
 * Builds a SuppliesRepository from a SuppliesApi and a Context. Both arrive through providers held
 * since create(), and each get() resolves them in API-then-Context order. They are then passed to
 * newInstance(), which also serves callers that already hold the two values.
 */
package store.denco.assembler.data.supplies;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.net.api.SuppliesApi;

public final class SuppliesRepository_Factory implements Factory<SuppliesRepository> {
  private final Provider<SuppliesApi> suppliesApiProvider;

  private final Provider<Context> contextProvider;

  private SuppliesRepository_Factory(Provider<SuppliesApi> suppliesApiProvider,
      Provider<Context> contextProvider) {
    this.suppliesApiProvider = suppliesApiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SuppliesRepository get() {
    return newInstance(suppliesApiProvider.get(), contextProvider.get());
  }

  public static SuppliesRepository_Factory create(Provider<SuppliesApi> suppliesApiProvider,
      Provider<Context> contextProvider) {
    return new SuppliesRepository_Factory(suppliesApiProvider, contextProvider);
  }

  /**
   * Bypasses the providers entirely: the arguments go straight to the constructor.
   */
  public static SuppliesRepository newInstance(SuppliesApi suppliesApi, Context context) {
    return new SuppliesRepository(suppliesApi, context);
  }
}
