/*
 * Creates a StockShiftLog from a Context and a kotlinx Json instance, each taken from its own
 * provider. get resolves both and builds a new log through newInstance each time, while create
 * only stores the providers.
 */
package store.denco.assembler.data.offline;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

public final class StockShiftLog_Factory implements Factory<StockShiftLog> {
  private final Provider<Context> contextProvider;

  private final Provider<Json> jsonProvider;

  private StockShiftLog_Factory(Provider<Context> contextProvider, Provider<Json> jsonProvider) {
    this.contextProvider = contextProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public StockShiftLog get() {
    // Context is resolved before Json, in the same order as the StockShiftLog constructor takes
    // them.
    return newInstance(contextProvider.get(), jsonProvider.get());
  }

  public static StockShiftLog_Factory create(Provider<Context> contextProvider,
      Provider<Json> jsonProvider) {
    return new StockShiftLog_Factory(contextProvider, jsonProvider);
  }

  public static StockShiftLog newInstance(Context context, Json json) {
    return new StockShiftLog(context, json);
  }
}
