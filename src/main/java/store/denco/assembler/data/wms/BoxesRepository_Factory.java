/*
 * Builds BoxesRepository from a BoxesApi and a Context, each pulled from its provider when get()
 * runs. create only captures the providers, and newInstance calls the constructor directly with
 * values already in hand.
 */
package store.denco.assembler.data.wms;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BoxesRepository_Factory implements Factory<BoxesRepository> {
  private final Provider<BoxesApi> apiProvider;

  private final Provider<Context> contextProvider;

  private BoxesRepository_Factory(Provider<BoxesApi> apiProvider,
      Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BoxesRepository get() {
    // Each call constructs a separate BoxesRepository, and the api is resolved before the context.
    return newInstance(apiProvider.get(), contextProvider.get());
  }

  public static BoxesRepository_Factory create(Provider<BoxesApi> apiProvider,
      Provider<Context> contextProvider) {
    return new BoxesRepository_Factory(apiProvider, contextProvider);
  }

  public static BoxesRepository newInstance(BoxesApi api, Context context) {
    return new BoxesRepository(api, context);
  }
}
