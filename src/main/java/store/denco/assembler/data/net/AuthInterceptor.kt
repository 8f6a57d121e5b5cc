/*
 * Adds the CrptAvailable and bearer headers to outgoing OkHttp requests, except requests whose
 * path is an auth or refresh call.
 */
package store.denco.assembler.data.net

import javax.inject.Inject

import okhttp3.Interceptor
import okhttp3.Response

import store.denco.assembler.data.store.SecureStore
import store.denco.assembler.data.store.accessToken

/** Bearer в каждый защищённый запрос + CrptAvailable: true. Auth-flow'е JWT не нужен. */
class AuthInterceptor @Inject constructor(private val secure: SecureStore) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        val path = req.url.encodedPath
        // This is a substring match, so any path containing /auth/ anywhere, such as
        // /v1/auth/login, skips both headers.
        val auth = path.contains("/auth/") || path.contains("/staff/refresh")
        if (auth) return chain.proceed(req)
        val token = secure.accessToken
        val builder = req.newBuilder().header("CrptAvailable", "true")
        // With no stored token, or a blank one, the request still goes out and carries only
        // CrptAvailable.
        if (!token.isNullOrBlank()) builder.header("Authorization", "Bearer $token")
        return chain.proceed(builder.build())
    }
}
