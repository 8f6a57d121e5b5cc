/*
 * Builds AuthRepository objects from four collaborators: an AuthApi, a SecureStore, a PickOpStore
 * and a ZoneStore. The create method stores one provider for each collaborator. On each call, get
 * queries all four providers and passes the results to newInstance, which calls the AuthRepository
 * constructor with the arguments in that order.
 */
package store.denco.assembler.data.auth;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.net.api.AuthApi;
import store.denco.assembler.data.offline.PickOpStore;
import store.denco.assembler.data.offline.zone.ZoneStore;
import store.denco.assembler.data.store.SecureStore;

public final class AuthRepository_Factory implements Factory<AuthRepository> {
  private final Provider<AuthApi> authApiProvider;

  private final Provider<SecureStore> secureStoreProvider;

  private final Provider<PickOpStore> pickOpsProvider;

  private final Provider<ZoneStore> zoneProvider;

  private AuthRepository_Factory(Provider<AuthApi> authApiProvider,
      Provider<SecureStore> secureStoreProvider, Provider<PickOpStore> pickOpsProvider,
      Provider<ZoneStore> zoneProvider) {
    this.authApiProvider = authApiProvider;
    this.secureStoreProvider = secureStoreProvider;
    this.pickOpsProvider = pickOpsProvider;
    this.zoneProvider = zoneProvider;
  }

  @Override
  public AuthRepository get() {
    // The four providers are queried left to right in every call. If a provider throws, the
    // repository is not created, and any providers to its right are not queried.
    return newInstance(authApiProvider.get(), secureStoreProvider.get(), pickOpsProvider.get(), zoneProvider.get());
  }

  public static AuthRepository_Factory create(Provider<AuthApi> authApiProvider,
      Provider<SecureStore> secureStoreProvider, Provider<PickOpStore> pickOpsProvider,
      Provider<ZoneStore> zoneProvider) {
    return new AuthRepository_Factory(authApiProvider, secureStoreProvider, pickOpsProvider, zoneProvider);
  }

  /**
   * The parameter order matches the constructor, so callers must supply the two stores in the same
   * order.
   */
  public static AuthRepository newInstance(AuthApi authApi, SecureStore secureStore,
      PickOpStore pickOps, ZoneStore zone) {
    return new AuthRepository(authApi, secureStore, pickOps, zone);
  }
}
