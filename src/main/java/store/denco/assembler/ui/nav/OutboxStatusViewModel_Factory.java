/*
 * Builds OutboxStatusViewModel objects from an outbox obtained through one provider. create stores
 * the provider. get asks it for a value on every call and hands that value to newInstance, so each
 * call returns a new view model, while the outbox instance depends on the provider's scope.
 */
package store.denco.assembler.ui.nav;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.outbox.Outbox;

public final class OutboxStatusViewModel_Factory implements Factory<OutboxStatusViewModel> {
  private final Provider<Outbox> outboxProvider;

  private OutboxStatusViewModel_Factory(Provider<Outbox> outboxProvider) {
    this.outboxProvider = outboxProvider;
  }

  @Override
  public OutboxStatusViewModel get() {
    return newInstance(outboxProvider.get());
  }

  public static OutboxStatusViewModel_Factory create(Provider<Outbox> outboxProvider) {
    return new OutboxStatusViewModel_Factory(outboxProvider);
  }

  public static OutboxStatusViewModel newInstance(Outbox outbox) {
    return new OutboxStatusViewModel(outbox);
  }
}
