/*
 * Builds WmsPendingViewModel instances whose only dependency is an Outbox. create stores the
 * Outbox provider. Each get resolves it and passes it to newInstance, which runs the constructor,
 * so every call yields a new ViewModel.
 */
package store.denco.assembler.feature.wms;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.outbox.Outbox;

public final class WmsPendingViewModel_Factory implements Factory<WmsPendingViewModel> {
  private final Provider<Outbox> outboxProvider;

  private WmsPendingViewModel_Factory(Provider<Outbox> outboxProvider) {
    this.outboxProvider = outboxProvider;
  }

  @Override
  public WmsPendingViewModel get() {
    // The Outbox is fetched per call, so whether ViewModels share it is decided by the Provider.
    return newInstance(outboxProvider.get());
  }

  public static WmsPendingViewModel_Factory create(Provider<Outbox> outboxProvider) {
    return new WmsPendingViewModel_Factory(outboxProvider);
  }

  public static WmsPendingViewModel newInstance(Outbox outbox) {
    return new WmsPendingViewModel(outbox);
  }
}
