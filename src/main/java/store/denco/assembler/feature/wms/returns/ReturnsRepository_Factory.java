/*
 * Builds a ReturnsRepository from a ReturnsApi, a WmsRepository and an Outbox. create stores the
 * three providers. get resolves them in that order and passes them to newInstance, which calls the
 * constructor. ReturnsModule_ProvideReturnsApiFactory in this package produces ReturnsApi values.
 */
package store.denco.assembler.feature.wms.returns;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.outbox.Outbox;
import store.denco.assembler.data.wms.WmsRepository;

public final class ReturnsRepository_Factory implements Factory<ReturnsRepository> {
  private final Provider<ReturnsApi> apiProvider;

  private final Provider<WmsRepository> wmsProvider;

  private final Provider<Outbox> outboxProvider;

  private ReturnsRepository_Factory(Provider<ReturnsApi> apiProvider,
      Provider<WmsRepository> wmsProvider, Provider<Outbox> outboxProvider) {
    this.apiProvider = apiProvider;
    this.wmsProvider = wmsProvider;
    this.outboxProvider = outboxProvider;
  }

  @Override
  public ReturnsRepository get() {
    // This method constructs a new ReturnsRepository on every call, pulling a value from each of
    // the three providers.
    return newInstance(apiProvider.get(), wmsProvider.get(), outboxProvider.get());
  }

  public static ReturnsRepository_Factory create(Provider<ReturnsApi> apiProvider,
      Provider<WmsRepository> wmsProvider, Provider<Outbox> outboxProvider) {
    return new ReturnsRepository_Factory(apiProvider, wmsProvider, outboxProvider);
  }

  /**
   * The argument order follows the constructor (api, then wms, then outbox), and get passes values
   * in that order.
   */
  public static ReturnsRepository newInstance(ReturnsApi api, WmsRepository wms, Outbox outbox) {
    return new ReturnsRepository(api, wms, outbox);
  }
}
