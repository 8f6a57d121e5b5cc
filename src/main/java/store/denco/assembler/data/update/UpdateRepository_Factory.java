/*
 * Produces UpdateRepository objects that combine a PublicUpdateApi with a Context. create() stores
 * one provider for each, and get() resolves both and routes them through newInstance(). Every
 * repository therefore comes from that one constructor call.
 */
package store.denco.assembler.data.update;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import store.denco.assembler.data.net.api.PublicUpdateApi;

public final class UpdateRepository_Factory implements Factory<UpdateRepository> {
  private final Provider<PublicUpdateApi> publicUpdateApiProvider;

  private final Provider<Context> contextProvider;

  private UpdateRepository_Factory(Provider<PublicUpdateApi> publicUpdateApiProvider,
      Provider<Context> contextProvider) {
    this.publicUpdateApiProvider = publicUpdateApiProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public UpdateRepository get() {
    // The providers are resolved on every call, so a new repository is built each time. The API
    // provider is asked before the Context provider.
    return newInstance(publicUpdateApiProvider.get(), contextProvider.get());
  }

  public static UpdateRepository_Factory create(Provider<PublicUpdateApi> publicUpdateApiProvider,
      Provider<Context> contextProvider) {
    return new UpdateRepository_Factory(publicUpdateApiProvider, contextProvider);
  }

  public static UpdateRepository newInstance(PublicUpdateApi publicUpdateApi, Context context) {
    return new UpdateRepository(publicUpdateApi, context);
  }
}
