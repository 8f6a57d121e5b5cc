/*
 * Builds AssemblyRepository objects from an AssemblyApi and an Android Context, each taken from
 * its own provider. The create method keeps both providers. On each call, get pulls one value from
 * each provider and passes them to newInstance, which calls the repository constructor.
 */
package store.denco.assembler.data.assembly;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.net.api.AssemblyApi;

public final class AssemblyRepository_Factory implements Factory<AssemblyRepository> {
  private final Provider<AssemblyApi> assemblyApiProvider;

  private final Provider<Context> contextProvider;

  private AssemblyRepository_Factory(Provider<AssemblyApi> assemblyApiProvider,
      Provider<Context> contextProvider) {
    this.assemblyApiProvider = assemblyApiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AssemblyRepository get() {
    // Java evaluates arguments left to right, so the API provider is always queried before the
    // Context provider.
    return newInstance(assemblyApiProvider.get(), contextProvider.get());
  }

  public static AssemblyRepository_Factory create(Provider<AssemblyApi> assemblyApiProvider,
      Provider<Context> contextProvider) {
    return new AssemblyRepository_Factory(assemblyApiProvider, contextProvider);
  }

  public static AssemblyRepository newInstance(AssemblyApi assemblyApi, Context context) {
    return new AssemblyRepository(assemblyApi, context);
  }
}
