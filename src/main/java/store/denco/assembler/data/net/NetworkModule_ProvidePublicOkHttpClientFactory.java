/*
 * Dagger factory with no inputs for the @Named("public") OkHttp client; create() returns a single
 * shared factory instance.
 */
package store.denco.assembler.data.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

/**
 * The update client, with no interceptor or authenticator.
 */
public final class NetworkModule_ProvidePublicOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return providePublicOkHttpClient();
  }

  public static NetworkModule_ProvidePublicOkHttpClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient providePublicOkHttpClient() {
    // Each call asks the module for a new client, and checkNotNullFromProvides rejects null.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePublicOkHttpClient());
  }

  /**
   * Created on the first create() call, under the JVM's class-initialization rules.
   */
  private static final class InstanceHolder {
    static final NetworkModule_ProvidePublicOkHttpClientFactory INSTANCE = new NetworkModule_ProvidePublicOkHttpClientFactory();
  }
}
