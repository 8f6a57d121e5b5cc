/*
 * Decodes one refused pick claim; a missing line_id or reason decodes as an empty string.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PickClaimRefusedDto(
    @SerialName("line_id") val lineId: String = "",
    val reason: String = "",
)
