/*
 * Supplies an OutboxDao by taking an OutboxDatabase from its provider and passing it to
 * OutboxModule.INSTANCE.provideOutboxDao on each get call.
 */
package store.denco.assembler.data.outbox;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class OutboxModule_ProvideOutboxDaoFactory implements Factory<OutboxDao> {
  private final Provider<OutboxDatabase> dbProvider;

  private OutboxModule_ProvideOutboxDaoFactory(Provider<OutboxDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public OutboxDao get() {
    return provideOutboxDao(dbProvider.get());
  }

  public static OutboxModule_ProvideOutboxDaoFactory create(Provider<OutboxDatabase> dbProvider) {
    return new OutboxModule_ProvideOutboxDaoFactory(dbProvider);
  }

  public static OutboxDao provideOutboxDao(OutboxDatabase db) {
    // checkNotNullFromProvides throws when the module returns null, so a DAO is always present
    // here.
    return Preconditions.checkNotNullFromProvides(OutboxModule.INSTANCE.provideOutboxDao(db));
  }
}
