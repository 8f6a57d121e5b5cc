/*
 * Supplies an Outbox by taking one from the injected provider and passing it through
 * OutboxModule.INSTANCE.provideOptionalOutbox on each get call.
 */
package store.denco.assembler.data.outbox;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class OutboxModule_ProvideOptionalOutboxFactory implements Factory<Outbox> {
  private final Provider<Outbox> outboxProvider;

  private OutboxModule_ProvideOptionalOutboxFactory(Provider<Outbox> outboxProvider) {
    this.outboxProvider = outboxProvider;
  }

  @Override
  public Outbox get() {
    return provideOptionalOutbox(outboxProvider.get());
  }

  public static OutboxModule_ProvideOptionalOutboxFactory create(Provider<Outbox> outboxProvider) {
    return new OutboxModule_ProvideOptionalOutboxFactory(outboxProvider);
  }

  public static Outbox provideOptionalOutbox(Outbox outbox) {
    // No null check is applied to the module's result, so whatever provideOptionalOutbox returns,
    // null included, reaches the caller.
    return OutboxModule.INSTANCE.provideOptionalOutbox(outbox);
  }
}
