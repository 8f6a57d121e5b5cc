/*
 * Describes one place in a search result, decoded by kotlinx.serialization from JSON whose
 * snake_case keys map through SerialName to these properties, carrying stock quantities, movement
 * details, status flags, units and pallet and box counts.
 */
package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a key absent from the JSON decodes to it: kind becomes "stock",
 * quantities and counts become 0, and units becomes an empty list.
 */
@Serializable
data class RozyskPlace(
    val kind: String = "stock",
    @SerialName("location_id") val locationId: String = "",
    @SerialName("location_code") val locationCode: String = "",
    @SerialName("zone_type") val zoneType: String? = null,
    @SerialName("qty_on_hand") val qtyOnHand: Int = 0,
    @SerialName("qty_allocated") val qtyAllocated: Int = 0,
    @SerialName("movement_label") val movementLabel: String? = null,
    @SerialName("last_moved_at") val lastMovedAt: String? = null,
    @SerialName("not_found_before") val notFoundBefore: Boolean = false,
    @SerialName("crossed_out") val crossedOut: Boolean = false,
    // Штрихкод места. Если null или пуст — используется location_code (см. foundCode).
    @SerialName("location_barcode") val locationBarcode: String? = null,
    val units: List<RozyskUnit> = emptyList(),
    @SerialName("pallets_count") val palletsCount: Int = 0,
    @SerialName("boxes_count") val boxesCount: Int = 0,
) {
    // Штрихкод места, а если его нет или он пуст — код места.
    val foundCode: String get() = locationBarcode?.takeIf { it.isNotBlank() } ?: locationCode
}
