/*
 * Creates an Outbox from an OutboxDao and a kotlinx Json instance. create stores a provider for
 * each, get resolves both on every call, and newInstance passes them to the Outbox constructor,
 * building a new Outbox each time.
 */
package store.denco.assembler.data.outbox;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class Outbox_Factory implements Factory<Outbox> {
  private final Provider<OutboxDao> daoProvider;

  private final Provider<Json> jsonProvider;

  private Outbox_Factory(Provider<OutboxDao> daoProvider, Provider<Json> jsonProvider) {
    this.daoProvider = daoProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public Outbox get() {
    // The DAO is resolved before the Json, matching the Outbox constructor's parameter order.
    return newInstance(daoProvider.get(), jsonProvider.get());
  }

  public static Outbox_Factory create(Provider<OutboxDao> daoProvider,
      Provider<Json> jsonProvider) {
    return new Outbox_Factory(daoProvider, jsonProvider);
  }

  public static Outbox newInstance(OutboxDao dao, Json json) {
    return new Outbox(dao, json);
  }
}
