/*
 * Builds RozyskRepository instances for Dagger. create stores providers for the Rozysk API, the
 * zone store and the outbox. Each get call asks them for values in that order and passes the
 * values to newInstance, which calls the constructor.
 */
package store.denco.assembler.feature.rozysk;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.offline.zone.ZoneStore;
import store.denco.assembler.data.outbox.Outbox;

public final class RozyskRepository_Factory implements Factory<RozyskRepository> {
  private final Provider<RozyskApi> apiProvider;

  private final Provider<ZoneStore> zoneProvider;

  private final Provider<Outbox> outboxProvider;

  private RozyskRepository_Factory(Provider<RozyskApi> apiProvider,
      Provider<ZoneStore> zoneProvider, Provider<Outbox> outboxProvider) {
    this.apiProvider = apiProvider;
    this.zoneProvider = zoneProvider;
    this.outboxProvider = outboxProvider;
  }

  @Override
  public RozyskRepository get() {
    // Nothing is cached here, so every call builds a new repository. Any guarantee that the app
    // holds a single repository has to come from scoping applied outside this factory.
    return newInstance(apiProvider.get(), zoneProvider.get(), outboxProvider.get());
  }

  public static RozyskRepository_Factory create(Provider<RozyskApi> apiProvider,
      Provider<ZoneStore> zoneProvider, Provider<Outbox> outboxProvider) {
    return new RozyskRepository_Factory(apiProvider, zoneProvider, outboxProvider);
  }

  public static RozyskRepository newInstance(RozyskApi api, ZoneStore zone, Outbox outbox) {
    return new RozyskRepository(api, zone, outbox);
  }
}
