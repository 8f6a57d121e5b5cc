/*
 * Dagger factory for the main OkHttp client. It takes the interceptor and the authenticator from
 * providers and passes them to NetworkModule.provideOkHttpClient.
 */
package store.denco.assembler.data.net;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

/**
 * The main client: bearer header from AuthInterceptor, token refresh on 401 from TokenAuthenticator.
 */
public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<AuthInterceptor> authInterceptorProvider;

  /**
   * TokenAuthenticator needs AuthApi, whose Retrofit uses the client made here, so that link goes
   * through a Provider rather than a direct AuthApi.
   */
  private final Provider<TokenAuthenticator> authenticatorProvider;

  private NetworkModule_ProvideOkHttpClientFactory(Provider<AuthInterceptor> authInterceptorProvider, Provider<TokenAuthenticator> authenticatorProvider) {
    this.authInterceptorProvider = authInterceptorProvider;
    this.authenticatorProvider = authenticatorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Every call builds a new OkHttpClient from whatever the providers return at that moment.
    return provideOkHttpClient(authInterceptorProvider.get(), authenticatorProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(Provider<AuthInterceptor> authInterceptorProvider, Provider<TokenAuthenticator> authenticatorProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(authInterceptorProvider, authenticatorProvider);
  }

  /**
   * Fails with an exception if the module hands back null.
   */
  public static OkHttpClient provideOkHttpClient(AuthInterceptor authInterceptor, TokenAuthenticator authenticator) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(authInterceptor, authenticator));
  }
}
