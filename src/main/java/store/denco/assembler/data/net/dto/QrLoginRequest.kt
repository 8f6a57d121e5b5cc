/*
 * Serializable request body carrying a required qr_token and an optional pin defaulting to null.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QrLoginRequest(
    @SerialName("qr_token") val qrToken: String,
    val pin: String? = null
)
