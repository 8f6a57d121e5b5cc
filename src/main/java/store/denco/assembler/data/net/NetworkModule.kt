/*
 * Assembles the app's network graph for Dagger: one Json, two OkHttp clients, five Retrofit
 * instances and the API interfaces built on them. Every Retrofit is built by the private
 * retrofit() helper, so all share the same JSON converter and differ only in base URL and client.
 * The qualifier on a Retrofit parameter decides which server an API talks to, and the public
 * Retrofit is the only one on the client without the interceptor and authenticator. MarkingApi
 * builds its own Retrofit on the relay URL instead of taking the qualified binding, so it gets a
 * separate instance over the same client.
 */
package store.denco.assembler.data.net

import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import store.denco.assembler.BuildConfig
import store.denco.assembler.data.net.api.AssemblyApi
import store.denco.assembler.data.net.api.AuthApi
import store.denco.assembler.data.net.api.BalanceApi
import store.denco.assembler.data.net.api.BarcodeApi
import store.denco.assembler.data.net.api.CrashApi
import store.denco.assembler.data.net.api.MarkingApi
import store.denco.assembler.data.net.api.OrdersApi
import store.denco.assembler.data.net.api.PrintApi
import store.denco.assembler.data.net.api.PublicUpdateApi
import store.denco.assembler.data.net.api.ScanApi
import store.denco.assembler.data.net.api.SuppliesApi
import store.denco.assembler.data.net.api.UiFlagsApi
import store.denco.assembler.data.net.api.WmsApi
import store.denco.assembler.data.net.api.WmsAssemblyApi

/**
 * Сеть приложения: один Json, основной клиент (Bearer + обновление токена) и Retrofit'ы
 * по базовым адресам из [BuildConfig].
 *
 * Retrofit WMS — неквалифицированная привязка: её получают и модули фич (`provideXApi(retrofit)`).
 * Публичный клиент обновлений — без авторизации.
 */
@Module
object NetworkModule {
    /**
     * Thirty seconds. The main client applies it to connect, read and write; the public client
     * applies it only to connect and read, so its write timeout stays at OkHttp's default.
     */
    private const val TIMEOUT_S = 30L

    /** Адреса установки обновлений (`assemblr/install/…`) лежат под прокси сборки. */
    private const val BASE_URL_PUBLIC = BuildConfig.BASE_URL_WMS + "assembly-proxy/"

    @Provides
    @Singleton
    fun provideJson(): Json = Json {
        // Response fields that the app's models lack are skipped instead of failing the decode.
        ignoreUnknownKeys = true
        // Null properties are left out of encoded bodies, and a missing key decodes to null for a
        // nullable property.
        explicitNulls = false
    }

    /**
     * The interceptor sees every request sent by this client. OkHttp consults the authenticator on
     * a 401 response, and it may return a retried request.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(authInterceptor: AuthInterceptor, authenticator: TokenAuthenticator): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .authenticator(authenticator)
            .connectTimeout(TIMEOUT_S, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_S, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_S, TimeUnit.SECONDS)
            .build()

    /**
     * Carries no interceptor or authenticator, so nothing on this client adds credentials or
     * reacts to a 401.
     */
    @Provides
    @Singleton
    @Named("public")
    fun providePublicOkHttpClient(): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_S, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_S, TimeUnit.SECONDS)
            .build()

    /**
     * Retrofit.Builder.baseUrl throws unless the URL ends in '/'. BASE_URL_PUBLIC meets this with
     * its trailing slash.
     */
    private fun retrofit(baseUrl: String, client: OkHttpClient, json: Json): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()

    /**
     * Unqualified, so any Retrofit parameter without a qualifier, here or in another module,
     * receives this WMS instance.
     */
    @Provides
    @Singleton
    fun provideWmsRetrofit(client: OkHttpClient, json: Json): Retrofit =
        retrofit(BuildConfig.BASE_URL_WMS, client, json)

    @Provides
    @Singleton
    @AuthRetrofit
    fun provideAuthRetrofit(client: OkHttpClient, json: Json): Retrofit =
        retrofit(BuildConfig.BASE_URL_AUTH, client, json)

    @Provides
    @Singleton
    @CanonRetrofit
    fun provideCanonRetrofit(client: OkHttpClient, json: Json): Retrofit =
        retrofit(BuildConfig.BASE_URL_CANON, client, json)

    @Provides
    @Singleton
    @AssemblyRelayRetrofit
    fun provideAssemblyRelayRetrofit(client: OkHttpClient, json: Json): Retrofit =
        retrofit(BuildConfig.BASE_URL_ASSEMBLY_RELAY, client, json)

    @Provides
    @Singleton
    @Named("public")
    fun providePublicRetrofit(@Named("public") client: OkHttpClient, json: Json): Retrofit =
        retrofit(BASE_URL_PUBLIC, client, json)

    /**
     * The WMS, WMS assembly, crash and UI-flag APIs all share the unqualified WMS Retrofit.
     */
    @Provides
    @Singleton
    fun provideWmsApi(retrofit: Retrofit): WmsApi = retrofit.create(WmsApi::class.java)

    @Provides
    @Singleton
    fun provideWmsAssemblyApi(retrofit: Retrofit): WmsAssemblyApi = retrofit.create(WmsAssemblyApi::class.java)

    @Provides
    @Singleton
    fun provideCrashApi(retrofit: Retrofit): CrashApi = retrofit.create(CrashApi::class.java)

    @Provides
    @Singleton
    fun provideUiFlagsApi(retrofit: Retrofit): UiFlagsApi = retrofit.create(UiFlagsApi::class.java)

    /**
     * AuthApi runs over the main client, and that client's TokenAuthenticator needs AuthApi in
     * turn. The authenticator takes it through a Provider, so the cycle resolves lazily.
     */
    @Provides
    @Singleton
    fun provideAuthApi(@AuthRetrofit retrofit: Retrofit): AuthApi = retrofit.create(AuthApi::class.java)

    /**
     * Assembly, print, supplies, balance and barcode calls all share the canon Retrofit.
     */
    @Provides
    @Singleton
    fun provideAssemblyApi(@CanonRetrofit retrofit: Retrofit): AssemblyApi = retrofit.create(AssemblyApi::class.java)

    @Provides
    @Singleton
    fun providePrintApi(@CanonRetrofit retrofit: Retrofit): PrintApi = retrofit.create(PrintApi::class.java)

    @Provides
    @Singleton
    fun provideSuppliesApi(@CanonRetrofit retrofit: Retrofit): SuppliesApi = retrofit.create(SuppliesApi::class.java)

    @Provides
    @Singleton
    fun provideBalanceApi(@CanonRetrofit retrofit: Retrofit): BalanceApi = retrofit.create(BalanceApi::class.java)

    @Provides
    @Singleton
    fun provideBarcodeApi(@CanonRetrofit retrofit: Retrofit): BarcodeApi = retrofit.create(BarcodeApi::class.java)

    /**
     * Orders and scan calls share the assembly-relay Retrofit.
     */
    @Provides
    @Singleton
    fun provideOrdersApi(@AssemblyRelayRetrofit retrofit: Retrofit): OrdersApi = retrofit.create(OrdersApi::class.java)

    @Provides
    @Singleton
    fun provideScanApi(@AssemblyRelayRetrofit retrofit: Retrofit): ScanApi = retrofit.create(ScanApi::class.java)

    /** Коды маркировки идут через тот же прокси, что заказы и сканы (`orders/…`, `scan/…`). */
    @Provides
    @Singleton
    fun provideMarkingApi(client: OkHttpClient, json: Json): MarkingApi =
        retrofit(BuildConfig.BASE_URL_ASSEMBLY_RELAY, client, json).create(MarkingApi::class.java)

    /**
     * This API goes through the public Retrofit, so its requests use the client with no auth
     * interceptor or authenticator.
     */
    @Provides
    @Singleton
    fun providePublicUpdateApi(@Named("public") retrofit: Retrofit): PublicUpdateApi =
        retrofit.create(PublicUpdateApi::class.java)
}
