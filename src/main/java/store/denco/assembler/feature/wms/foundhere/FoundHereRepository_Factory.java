/*
 * Builds a FoundHereRepository from a FoundHereApi, the WmsRepository and the Outbox, each taken
 * from its own provider only at the moment get runs. create only stores the providers; newInstance
 * is the bare constructor call used by get and by any caller that already holds the three objects.
 */
package store.denco.assembler.feature.wms.foundhere;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.outbox.Outbox;
import store.denco.assembler.data.wms.WmsRepository;

public final class FoundHereRepository_Factory implements Factory<FoundHereRepository> {
  private final Provider<FoundHereApi> apiProvider;

  private final Provider<WmsRepository> wmsProvider;

  private final Provider<Outbox> outboxProvider;

  private FoundHereRepository_Factory(Provider<FoundHereApi> apiProvider,
      Provider<WmsRepository> wmsProvider, Provider<Outbox> outboxProvider) {
    this.apiProvider = apiProvider;
    this.wmsProvider = wmsProvider;
    this.outboxProvider = outboxProvider;
  }

  @Override
  public FoundHereRepository get() {
    // Arguments follow constructor order, api, wms, outbox, and no instance is cached, so each get
    // returns a new repository.
    return newInstance(apiProvider.get(), wmsProvider.get(), outboxProvider.get());
  }

  public static FoundHereRepository_Factory create(Provider<FoundHereApi> apiProvider,
      Provider<WmsRepository> wmsProvider, Provider<Outbox> outboxProvider) {
    return new FoundHereRepository_Factory(apiProvider, wmsProvider, outboxProvider);
  }

  public static FoundHereRepository newInstance(FoundHereApi api, WmsRepository wms,
      Outbox outbox) {
    return new FoundHereRepository(api, wms, outbox);
  }
}
