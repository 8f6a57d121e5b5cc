/*
 * Carries a confirm call's JSON result; absent message or ship_failed keys decode as null and
 * false.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConfirmResultDto(
    val ok: Boolean,
    val message: String? = null,
    @SerialName("ship_failed") val shipFailed: Boolean = false,
)
