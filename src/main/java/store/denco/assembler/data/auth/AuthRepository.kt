/*
 * Signs a user in by phone and password or by badge QR token, and sets a badge PIN. Every call
 * runs through apiCall, which turns HTTP failures and exceptions into AuthResult.Error with a
 * typed AuthError. On a non-blank access token the tokens go into secureStore, and the pick-op
 * queue and the zone store are claimed for the user key derived from that token. Password failures
 * are mapped by HTTP code only. Badge failures are mapped by the body's error_code first, then by
 * HTTP code. Badge tokens are reduced to their embedded UUID before sending.
 */
package store.denco.assembler.data.auth

import java.io.IOException

import javax.inject.Inject
import javax.inject.Singleton

import store.denco.assembler.data.net.HttpFailure
import store.denco.assembler.data.net.apiCall
import store.denco.assembler.data.net.api.AuthApi
import store.denco.assembler.data.net.dto.LoginRequest
import store.denco.assembler.data.net.dto.LoginResponse
import store.denco.assembler.data.net.dto.QrLoginRequest
import store.denco.assembler.data.net.dto.QrPinSetRequest
import store.denco.assembler.data.offline.PickOpStore
import store.denco.assembler.data.offline.zone.ZoneStore
import store.denco.assembler.data.store.SecureStore

@Singleton
class AuthRepository @Inject constructor(
    private val authApi: AuthApi,
    private val secureStore: SecureStore,
    private val pickOps: PickOpStore = PickOpStore.NONE,
    private val zone: ZoneStore = ZoneStore.NONE,
) {
    /**
     * The lambda handles only HTTP failures, for example 401 gives BAD_CREDENTIALS and 500 gives
     * GENERIC. Thrown exceptions go through safeAuthCall instead.
     */
    suspend fun login(phone: String, password: String): AuthResult = safeAuthCall({ code ->
        // HTTP-код → типизированный [AuthError] для 401/403/423 логина.
        when (code) {
            401 -> AuthError.BAD_CREDENTIALS
            403 -> AuthError.TERMINATED
            423 -> AuthError.LOCKED
            else -> AuthError.GENERIC
        }
    }) {
        // The phone is trimmed but the password is sent exactly as typed.
        val resp = authApi.login(LoginRequest(phone.trim(), password = password))
        val token = resp.accessToken
        // Nothing is stored or claimed in this branch, so any earlier session tokens stay as they
        // were.
        if (token.isNullOrBlank()) {
            // Нет accessToken в ответе логина
            AuthResult.Error(AuthError.MULTI_ORG)
        } else {
            secureStore.setAccessToken(token)
            // The refresh token is written even when null here, whereas badgeCall writes it only
            // when it is present.
            secureStore.setRefreshToken(resp.refreshToken)
            // Привязать pick-op-очередь к вошедшему юзеру.
            pickOps.claim(JwtRole.userKey(token))
            // То же для assigned-zone.
            zone.claim(JwtRole.userKey(token))
            AuthResult.Success
        }
    }

    /**
     * Вход по бейджу (QR-токен, опционально с PIN).
     * 200 → JWT + сохраняем в [secureStore]. Ошибки → типизированный [AuthError].
     */
    suspend fun qrLogin(qrToken: String, pin: String? = null): AuthResult = badgeCall {
        // A null pin asks the server to log in by badge alone; the server may answer PIN_REQUIRED
        // or PIN_SETUP_REQUIRED.
        authApi.qrLogin(QrLoginRequest(qrToken = normalizeQrToken(qrToken), pin = pin))
    }

    /**
     * Задать PIN для бейджа.
     */
    suspend fun setPin(qrToken: String, pin: String): AuthResult = badgeCall {
        authApi.qrPin(QrPinSetRequest(qrToken = normalizeQrToken(qrToken), pin = pin))
    }

    /** Единый вызов QR/PIN-эндпоинта → сохраняем JWT при успехе. */
    private suspend fun badgeCall(
        block: suspend () -> LoginResponse,
    ): AuthResult = apiCall({ f -> badgeError(f) }, { e ->
        AuthResult.Error(if (e is IOException) AuthError.NETWORK else AuthError.GENERIC)
    }) {
        // Both qrLogin and setPin return a LoginResponse, so a successful PIN setup also signs the
        // user in.
        val resp = block()
        val token = resp.accessToken
        if (token.isNullOrBlank()) {
            // Нет JWT: при наличии sessionToken бейдж не назначен, иначе — общая ошибка.
            if (resp.sessionToken != null) {
                AuthResult.Error(AuthError.BADGE_NOT_ASSIGNED)
            } else {
                AuthResult.Error(AuthError.GENERIC)
            }
        } else {
            secureStore.setAccessToken(token)
            resp.refreshToken?.let { secureStore.setRefreshToken(it) }
            // Привязать pick-op-очередь и зону к вошедшему юзеру. Одинаково с password login.
            pickOps.claim(JwtRole.userKey(token))
            zone.claim(JwtRole.userKey(token))
            AuthResult.Success
        }
    }

    /**
     * Ошибка QR/PIN → типизированный [AuthError]: сначала по `error_code`
     * из тела ответа, иначе по HTTP-коду.
     */
    private fun badgeError(f: HttpFailure): AuthResult.Error {
        // The body's error_code takes priority; the HTTP code is consulted only when that field is
        // absent or unrecognised.
        val errCode = f.detailField("error_code")
        val err = when (errCode) {
            "BADGE_ACCESS_NOT_GRANTED" -> AuthError.BADGE_ACCESS_NOT_GRANTED
            "QR_TOKEN_MALFORMED"       -> AuthError.MALFORMED
            "PIN_SETUP_REQUIRED"       -> AuthError.PIN_SETUP_REQUIRED
            "PIN_REQUIRED"             -> AuthError.PIN_REQUIRED
            "PIN_INVALID"              -> AuthError.PIN_INVALID
            "PIN_MALFORMED"            -> AuthError.PIN_MALFORMED
            "PIN_ALREADY_SET"          -> AuthError.PIN_ALREADY_SET
            "BADGE_LOCKED"             -> AuthError.BADGE_LOCKED
            else -> when (f.code) {
                404 -> AuthError.QR_NOT_FOUND
                // A 403 with an unknown error_code such as "X" gives BADGE_ACCESS_NOT_GRANTED; a
                // 403 with no error_code gives BLOCKED.
                403 -> if (errCode == null) AuthError.BLOCKED else AuthError.BADGE_ACCESS_NOT_GRANTED
                422 -> AuthError.MALFORMED
                409 -> AuthError.PIN_ALREADY_SET
                429 -> AuthError.TOO_MANY_REQUESTS
                423 -> AuthError.BADGE_LOCKED
                else -> AuthError.GENERIC
            }
        }
        // Non-numeric attempts_left becomes null. For retry time, a body value of "30" gives 30,
        // and only an absent or unparseable field falls back to the Retry-After header.
        return AuthResult.Error(
            reason    = err,
            message   = f.detail(),
            attemptsLeft = f.detailField("attempts_left")?.toIntOrNull(),
            retryAfterSeconds = f.detailField("retry_after_seconds")?.toIntOrNull()
                ?: f.retryAfterHeader(),
        )
    }

    companion object {
        /**
         * The pattern is unanchored, so find picks the first UUID anywhere in the text, while
         * matches requires the whole string to be one.
         */
        private val UUID_REGEX = Regex(
            "[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}",
        )

        /**
         * Выделяет UUID из сырого QR-кода; если UUID не найден — возвращает
         * обрезанный сырой токен.
         */
        internal fun normalizeQrToken(raw: String): String {
            val s = raw.trim()
            // For "  abc  " the result is "abc". For text with a UUID inside, the result is just
            // that UUID.
            return UUID_REGEX.find(s)?.value ?: s
        }

        /** Похож ли токен на бейдж (UUID после нормализации). */
        internal fun looksLikeBadge(raw: String): Boolean =
            normalizeQrToken(raw).matches(UUID_REGEX)
    }

    /**
     * Used only by login; the error message comes from the failure's detail.
     */
    private suspend fun safeAuthCall(
        httpError: (Int) -> AuthError,
        block: suspend () -> AuthResult,
    ): AuthResult = apiCall(
        { f -> AuthResult.Error(httpError(f.code), f.detail()) },
        { e -> AuthResult.Error(if (e is IOException) AuthError.NETWORK else AuthError.GENERIC) },
        block,
    )
}
