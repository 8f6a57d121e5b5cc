package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Envelope of login, qr-login and qr-pin. No access token means no session: with a
 * session token the badge is not assigned yet, otherwise the account needs an org choice.
 */
@Serializable
data class LoginResponse(
    @SerialName("access_token") val accessToken: String? = null,
    @SerialName("refresh_token") val refreshToken: String? = null,
    @SerialName("session_token") val sessionToken: String? = null,
)
