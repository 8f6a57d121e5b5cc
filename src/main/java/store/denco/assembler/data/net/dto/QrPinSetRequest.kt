/*
 * Serializable body pairing a QR token, sent as qr_token, with a PIN.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QrPinSetRequest(
    @SerialName("qr_token") val qrToken: String,
    val pin: String,
)
