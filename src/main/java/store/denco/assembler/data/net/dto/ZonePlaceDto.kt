/*
 * Serializable description of one zone place, with its JSON location_id plus the pallets, boxes
 * and items found there.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON lacking a key decodes to an empty id, null codes or empty
 * lists.
 */
@Serializable
data class ZonePlaceDto(
    @SerialName("location_id") val locationId: String = "",
    val code: String? = null,
    val barcode: String? = null,
    val pallets: List<ZonePalletDto> = emptyList(),
    val boxes: List<ZoneBoxDto> = emptyList(),
    val items: List<ZoneItemDto> = emptyList(),
)
