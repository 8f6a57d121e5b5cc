/*
 * A Dagger factory that hands out the OutboxDatabase built by OutboxModule. On each get it takes
 * the Context from its provider and passes it through the static provide method.
 */
package store.denco.assembler.data.outbox;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class OutboxModule_ProvideOutboxDatabaseFactory implements Factory<OutboxDatabase> {
  private final Provider<Context> contextProvider;

  private OutboxModule_ProvideOutboxDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public OutboxDatabase get() {
    return provideOutboxDatabase(contextProvider.get());
  }

  public static OutboxModule_ProvideOutboxDatabaseFactory create(
      Provider<Context> contextProvider) {
    return new OutboxModule_ProvideOutboxDatabaseFactory(contextProvider);
  }

  public static OutboxDatabase provideOutboxDatabase(Context context) {
    // checkNotNullFromProvides throws if the module returns null, so a null database never reaches
    // the graph.
    return Preconditions.checkNotNullFromProvides(OutboxModule.INSTANCE.provideOutboxDatabase(context));
  }
}
