/*
 * Describes one box and its items; JSON key hu_id fills huId, and every field has a default, so
 * missing keys still decode.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ZoneBoxDto(
    @SerialName("hu_id") val huId: String = "",
    val code: String? = null,
    val barcode: String? = null,
    val items: List<ZoneItemDto> = emptyList(),
)
