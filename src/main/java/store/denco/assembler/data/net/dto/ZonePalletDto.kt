/*
 * Kotlinx-serializable pallet record holding an identifier, optional codes, and nested box and
 * item lists.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent JSON keys decode to an empty string, null or an empty list
 * instead of failing.
 */
@Serializable
data class ZonePalletDto(
    @SerialName("hu_id") val huId: String = "",
    val code: String? = null,
    val barcode: String? = null,
    val boxes: List<ZoneBoxDto> = emptyList(),
    val items: List<ZoneItemDto> = emptyList(),
)
