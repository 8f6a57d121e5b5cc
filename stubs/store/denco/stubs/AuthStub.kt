/*
 * Stand-in backend, auth area: password and badge (QR + PIN) sign-in and the token refresh. Tokens are unsigned
 * JWTs whose claims carry what the app reads (sub, active_org.custom_role, active_org.warehouses); the backend
 * remembers which tokens it issued, so a token it did not issue or has replaced gets 401.
 */
package store.denco.stubs

import java.util.Base64
import java.util.UUID
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import store.denco.stubs.StubData.int
import store.denco.stubs.StubData.str
import store.denco.stubs.StubData.text

class AuthStub : StubArea {

    private val accessTokens = java.util.concurrent.ConcurrentHashMap<String, Int>()
    private val refreshTokens = java.util.concurrent.ConcurrentHashMap<String, Int>()

    override fun install(backend: StubBackend) {
        retired += current.accessTokens.keys
        current = this
        backend.on("POST", "api/v1/auth/login") { req ->
            val phone = digits(req.json.text("phone"))
            val user = users().firstOrNull { digits(it.str("phone")) == phone && phone.isNotEmpty() }
            when {
                user == null || user.str("password") != req.json.text("password") -> StubBackend.error(401, "Неверный телефон или пароль")
                else -> issue(user)
            }
        }
        backend.on("POST", "api/v1/auth/qr-login") { req ->
            val user = users().firstOrNull { it.str("qr_token") == req.json.text("qr_token") }
            val pin = req.json.text("pin")
            when {
                user == null -> badgeError(404, "QR_NOT_FOUND", "Бейдж не найден")
                user.str("pin") == null -> badgeError(403, "PIN_SETUP_REQUIRED", "Задайте PIN")
                pin == null -> badgeError(401, "PIN_REQUIRED", "Введите PIN")
                pin != user.str("pin") -> badgeError(401, "PIN_INVALID", "Неверный PIN")
                else -> issue(user)
            }
        }
        backend.on("POST", "api/v1/auth/qr-pin") { req ->
            val user = users().firstOrNull { it.str("qr_token") == req.json.text("qr_token") }
            val pin = req.json.text("pin") ?: ""
            when {
                user == null -> badgeError(404, "QR_NOT_FOUND", "Бейдж не найден")
                user.str("pin") != null -> badgeError(409, "PIN_ALREADY_SET", "PIN уже задан")
                !pin.matches(Regex("\\d{4,6}")) -> badgeError(422, "PIN_MALFORMED", "PIN — 4–6 цифр")
                else -> { user["pin"] = JsonPrimitive(pin); issue(user) }
            }
        }
        backend.on("POST", "api/v1/staff/refresh") { req ->
            val user = refreshTokens.remove(req.json.text("refresh_token"))?.let(::userById)
            if (user == null) StubBackend.error(401, "refresh token is not valid") else issue(user)
        }
    }

    private fun badgeError(status: Int, code: String, message: String) = StubBackend.ok(
        buildJsonObject { putJsonObject("detail") { put("error_code", code); put("message", message) } }, status,
    )

    private fun issue(user: MutableMap<String, JsonElement>): StubResponse {
        val id = user.int("id")!!
        val access = jwt(user)
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = id
        refreshTokens[refresh] = id
        return StubBackend.ok(buildJsonObject {
            put("access_token", access)
            put("refresh_token", refresh)
            put("token_type", "bearer")
        })
    }

    private fun jwt(user: MutableMap<String, JsonElement>): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        val payload = buildJsonObject {
            put("sub", user.int("id").toString())
            put("name", user.str("name"))
            put("exp", System.currentTimeMillis() / 1000 + 3600)
            put("jti", UUID.randomUUID().toString())
            putJsonObject("active_org") {
                put("org_id", 1)
                put("custom_role", user.str("role"))
                put("warehouses", user["warehouses"] ?: JsonObject(emptyMap()))
            }
        }
        return enc.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." +
            enc.encodeToString(payload.toString().toByteArray()) + ".stub"
    }

    companion object {
        /** The area of the running backend: a reseed installs a new one, with no tokens issued. */
        @Volatile private var current = AuthStub()
        /** Access tokens that earlier seeds issued: only apps of tests before still hold them. */
        private val retired: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

        fun users() = StubData.table("users")
        private fun digits(s: String?) = s.orEmpty().filter(Char::isDigit)
        private fun userById(id: Int) = users().firstOrNull { it.int("id") == id }

        /** The signed-in user of [req], or null when its bearer token is not one the backend issued. */
        fun user(req: StubRequest): MutableMap<String, JsonElement>? = req.token?.let { current.accessTokens[it] }?.let(::userById)

        /**
         * Whether [req] comes from the app of a test before (whose process a device would have ended): it is answered
         * as from a backend out of reach, not with a 401 that would end the running app's session.
         */
        fun fromEndedApp(req: StubRequest) = req.token?.let { it in retired } == true

        /** Makes every issued access token invalid (tests of the 401 → refresh path). */
        fun expireAccessTokens() = current.accessTokens.clear()
    }
}
