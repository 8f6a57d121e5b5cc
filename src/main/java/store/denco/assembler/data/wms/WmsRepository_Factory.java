/*
 * Builds WmsRepository from two network APIs, a Context and a ZoneStore. create captures the four
 * providers without calling any of them. get resolves all four in declaration order and passes
 * them to newInstance, which invokes the constructor directly.
 */
package store.denco.assembler.data.wms;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.net.api.WmsApi;
import store.denco.assembler.data.net.api.WmsAssemblyApi;
import store.denco.assembler.data.offline.zone.ZoneStore;

public final class WmsRepository_Factory implements Factory<WmsRepository> {
  private final Provider<WmsApi> wmsApiProvider;

  private final Provider<WmsAssemblyApi> wmsAssemblyApiProvider;

  private final Provider<Context> contextProvider;

  /**
   * Supplies the ZoneStore that reaches the constructor as its zone argument.
   */
  private final Provider<ZoneStore> zoneProvider;

  private WmsRepository_Factory(Provider<WmsApi> wmsApiProvider,
      Provider<WmsAssemblyApi> wmsAssemblyApiProvider, Provider<Context> contextProvider,
      Provider<ZoneStore> zoneProvider) {
    this.wmsApiProvider = wmsApiProvider;
    this.wmsAssemblyApiProvider = wmsAssemblyApiProvider;
    this.contextProvider = contextProvider;
    this.zoneProvider = zoneProvider;
  }

  @Override
  public WmsRepository get() {
    // All four providers are queried on every call, so an exception from any of them stops
    // construction. Each successful call produces a distinct WmsRepository.
    return newInstance(wmsApiProvider.get(), wmsAssemblyApiProvider.get(), contextProvider.get(), zoneProvider.get());
  }

  public static WmsRepository_Factory create(Provider<WmsApi> wmsApiProvider,
      Provider<WmsAssemblyApi> wmsAssemblyApiProvider, Provider<Context> contextProvider,
      Provider<ZoneStore> zoneProvider) {
    return new WmsRepository_Factory(wmsApiProvider, wmsAssemblyApiProvider, contextProvider, zoneProvider);
  }

  public static WmsRepository newInstance(WmsApi wmsApi, WmsAssemblyApi wmsAssemblyApi,
      Context context, ZoneStore zone) {
    return new WmsRepository(wmsApi, wmsAssemblyApi, context, zone);
  }
}
