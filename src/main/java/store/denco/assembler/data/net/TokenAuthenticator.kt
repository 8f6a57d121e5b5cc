package store.denco.assembler.data.net

import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

import kotlinx.coroutines.runBlocking

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

import store.denco.assembler.data.auth.SessionBus
import store.denco.assembler.data.net.api.AuthApi
import store.denco.assembler.data.net.dto.RefreshRequest
import store.denco.assembler.data.store.SecureStore
import store.denco.assembler.data.store.accessToken
import store.denco.assembler.data.store.refreshToken

/**
 * 401 → один обмен refresh-токена и повтор запроса с новым Bearer.
 * Нет refresh-токена или обмен не удался → сессия очищается и [SessionBus] ведёт на вход.
 *
 * [authApi] — провайдер: AuthApi строится на том же клиенте, что держит этот аутентификатор.
 */
@Singleton
class TokenAuthenticator @Inject constructor(
    private val secureStore: SecureStore,
    private val authApi: Provider<AuthApi>,
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        val request = response.request
        val path = request.url.encodedPath
        // A 401 from sign-in is its answer (bad credentials), not an expired session.
        if (path.contains("/auth/")) return null
        // A refused refresh fails its call; refresh() below then ends the session, once.
        if (path.contains("/staff/refresh")) return null
        // A request already retried once ends the session.
        if (response.priorResponse != null) return expire()
        val sent = request.header("Authorization")?.removePrefix("Bearer ")
        val token = synchronized(this) {
            val current = secureStore.accessToken
            // Another call has refreshed meanwhile: retry with its token.
            if (!current.isNullOrBlank() && current != sent) {
                current
            } else {
                refresh()
            }
        } ?: return expire()
        return request.newBuilder().header("Authorization", "Bearer $token").build()
    }

    /** Exchanges the stored refresh token; null when there is none or the server refuses it. */
    private fun refresh(): String? {
        val refreshToken = secureStore.refreshToken?.takeIf { it.isNotBlank() } ?: return null
        val resp = runCatching {
            runBlocking { authApi.get().refresh(RefreshRequest(refreshToken)) }
        }.getOrNull() ?: return null
        secureStore.accessToken = resp.accessToken
        resp.refreshToken?.let { secureStore.refreshToken = it }
        return resp.accessToken
    }

    /** Ends a stored session, once: a call failing after another has ended it only fails. */
    private fun expire(): Request? = synchronized(this) {
        if (!secureStore.accessToken.isNullOrBlank() || !secureStore.refreshToken.isNullOrBlank()) {
            secureStore.clear()
            SessionBus.signalExpired()
        }
        null
    }
}
