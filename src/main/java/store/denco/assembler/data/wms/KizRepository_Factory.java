/*
 * Builds KizRepository from a KizApi and a Context, each pulled from its provider when get() runs.
 * create only captures the providers, and newInstance calls the constructor directly with values
 * already in hand.
 */
package store.denco.assembler.data.wms;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class KizRepository_Factory implements Factory<KizRepository> {
  private final Provider<KizApi> apiProvider;

  private final Provider<Context> contextProvider;

  private KizRepository_Factory(Provider<KizApi> apiProvider, Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public KizRepository get() {
    // Each call constructs a separate KizRepository, and the api is resolved before the context.
    return newInstance(apiProvider.get(), contextProvider.get());
  }

  public static KizRepository_Factory create(Provider<KizApi> apiProvider,
      Provider<Context> contextProvider) {
    return new KizRepository_Factory(apiProvider, contextProvider);
  }

  public static KizRepository newInstance(KizApi api, Context context) {
    return new KizRepository(api, context);
  }
}
