/*
 * Builds HuntRepository instances from three dependencies: a HuntApi, a WmsRepository and an
 * Outbox. get resolves all three providers on every call and passes them, in that order, to
 * newInstance, which invokes the constructor; create only stores the providers, so nothing is
 * resolved until get runs.
 */
package store.denco.assembler.feature.wms.hunt;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.outbox.Outbox;
import store.denco.assembler.data.wms.WmsRepository;

public final class HuntRepository_Factory implements Factory<HuntRepository> {
  private final Provider<HuntApi> apiProvider;

  private final Provider<WmsRepository> wmsProvider;

  private final Provider<Outbox> outboxProvider;

  private HuntRepository_Factory(
      Provider<HuntApi> apiProvider,
      Provider<WmsRepository> wmsProvider,
      Provider<Outbox> outboxProvider) {
    this.apiProvider = apiProvider;
    this.wmsProvider = wmsProvider;
    this.outboxProvider = outboxProvider;
  }

  @Override
  public HuntRepository get() {
    // A fresh repository is built on each call; any sharing depends on how the providers
    // themselves are scoped.
    return newInstance(apiProvider.get(), wmsProvider.get(), outboxProvider.get());
  }

  public static HuntRepository_Factory create(Provider<HuntApi> apiProvider,
      Provider<WmsRepository> wmsProvider, Provider<Outbox> outboxProvider) {
    return new HuntRepository_Factory(apiProvider, wmsProvider, outboxProvider);
  }

  public static HuntRepository newInstance(HuntApi api, WmsRepository wms, Outbox outbox) {
    return new HuntRepository(api, wms, outbox);
  }
}
