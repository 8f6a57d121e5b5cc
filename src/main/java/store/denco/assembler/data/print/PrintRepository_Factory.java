/*
 * Builds a PrintRepository for Dagger from a PrintApi and a Context. Both come from providers that
 * create() stores, and they are resolved only when get() runs. newInstance() is the single
 * constructor call, shared by get() and by any caller that already holds both values.
 */
package store.denco.assembler.data.print;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.net.api.PrintApi;

public final class PrintRepository_Factory implements Factory<PrintRepository> {
  private final Provider<PrintApi> printApiProvider;

  private final Provider<Context> contextProvider;

  private PrintRepository_Factory(Provider<PrintApi> printApiProvider,
      Provider<Context> contextProvider) {
    this.printApiProvider = printApiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public PrintRepository get() {
    // Each call resolves both providers and constructs a new PrintRepository. This factory itself
    // keeps no instance.
    return newInstance(printApiProvider.get(), contextProvider.get());
  }

  public static PrintRepository_Factory create(Provider<PrintApi> printApiProvider,
      Provider<Context> contextProvider) {
    return new PrintRepository_Factory(printApiProvider, contextProvider);
  }

  public static PrintRepository newInstance(PrintApi printApi, Context context) {
    return new PrintRepository(printApi, context);
  }
}
