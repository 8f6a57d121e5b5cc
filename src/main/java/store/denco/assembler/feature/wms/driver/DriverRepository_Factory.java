/*
 * Builds a DriverRepository from a DriverApi, the WmsRepository and the Outbox, each drawn from
 * its own provider only when get runs. create just stores the three providers, and newInstance is
 * the plain constructor call shared by get and by callers that already hold the objects.
 */
package store.denco.assembler.feature.wms.driver;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.outbox.Outbox;
import store.denco.assembler.data.wms.WmsRepository;

public final class DriverRepository_Factory implements Factory<DriverRepository> {
  private final Provider<DriverApi> apiProvider;

  private final Provider<WmsRepository> wmsProvider;

  private final Provider<Outbox> outboxProvider;

  private DriverRepository_Factory(Provider<DriverApi> apiProvider,
      Provider<WmsRepository> wmsProvider, Provider<Outbox> outboxProvider) {
    this.apiProvider = apiProvider;
    this.wmsProvider = wmsProvider;
    this.outboxProvider = outboxProvider;
  }

  @Override
  public DriverRepository get() {
    // Providers are read in constructor order, api then wms then outbox, and nothing is cached
    // here, so each get yields a new repository.
    return newInstance(apiProvider.get(), wmsProvider.get(), outboxProvider.get());
  }

  public static DriverRepository_Factory create(Provider<DriverApi> apiProvider,
      Provider<WmsRepository> wmsProvider, Provider<Outbox> outboxProvider) {
    return new DriverRepository_Factory(apiProvider, wmsProvider, outboxProvider);
  }

  public static DriverRepository newInstance(DriverApi api, WmsRepository wms, Outbox outbox) {
    return new DriverRepository(api, wms, outbox);
  }
}
