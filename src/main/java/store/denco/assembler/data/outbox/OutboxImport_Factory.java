/*
 * Creates an OutboxImport from a Context, an OutboxDao and a kotlinx Json instance. create stores
 * a provider for each, and get resolves all three on each call before passing them to newInstance,
 * which constructs a new importer.
 */
package store.denco.assembler.data.outbox;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class OutboxImport_Factory implements Factory<OutboxImport> {
  private final Provider<Context> contextProvider;

  private final Provider<OutboxDao> daoProvider;

  private final Provider<Json> jsonProvider;

  private OutboxImport_Factory(Provider<Context> contextProvider, Provider<OutboxDao> daoProvider,
      Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.daoProvider = daoProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public OutboxImport get() {
    // Arguments are resolved as Context, OutboxDao, Json, the order the OutboxImport constructor
    // expects.
    return newInstance(contextProvider.get(), daoProvider.get(), jsonProvider.get());
  }

  public static OutboxImport_Factory create(Provider<Context> contextProvider,
      Provider<OutboxDao> daoProvider, Provider<Json> jsonProvider) {
    return new OutboxImport_Factory(contextProvider, daoProvider, jsonProvider);
  }

  public static OutboxImport newInstance(Context context, OutboxDao dao, Json json) {
    return new OutboxImport(context, dao, json);
  }
}
