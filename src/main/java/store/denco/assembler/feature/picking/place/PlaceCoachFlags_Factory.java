/*
 * Creates PlaceCoachFlags objects on demand from three stored providers. create keeps the
 * providers without resolving them, and each get asks them for a Context, a UiFlagsApi and a
 * SecureStore and passes these to newInstance, which calls the constructor. Whether two get calls
 * share dependencies depends on how those providers are scoped.
 */
package store.denco.assembler.feature.picking.place;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.net.api.UiFlagsApi;
import store.denco.assembler.data.store.SecureStore;

public final class PlaceCoachFlags_Factory implements Factory<PlaceCoachFlags> {
  private final Provider<Context> contextProvider;

  private final Provider<UiFlagsApi> apiProvider;

  private final Provider<SecureStore> secureStoreProvider;

  /**
   * Private, so instances come only from create; nothing is resolved here, so building the factory
   * never triggers construction of its dependencies.
   */
  private PlaceCoachFlags_Factory(Provider<Context> contextProvider,
      Provider<UiFlagsApi> apiProvider, Provider<SecureStore> secureStoreProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.secureStoreProvider = secureStoreProvider;
  }

  @Override
  public PlaceCoachFlags get() {
    // Providers are asked in constructor-parameter order, so the context is resolved first and the
    // secure store last.
    return newInstance(contextProvider.get(), apiProvider.get(), secureStoreProvider.get());
  }

  public static PlaceCoachFlags_Factory create(Provider<Context> contextProvider,
      Provider<UiFlagsApi> apiProvider, Provider<SecureStore> secureStoreProvider) {
    return new PlaceCoachFlags_Factory(contextProvider, apiProvider, secureStoreProvider);
  }

  public static PlaceCoachFlags newInstance(Context context, UiFlagsApi api,
      SecureStore secureStore) {
    return new PlaceCoachFlags(context, api, secureStore);
  }
}
