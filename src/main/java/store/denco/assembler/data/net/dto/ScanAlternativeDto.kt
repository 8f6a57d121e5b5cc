/*
 * Describes one location with its available quantity and flags, decoded by kotlinx.serialization
 * from snake_case JSON keys into camelCase properties.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object missing any of these keys still decodes, getting
 * an empty string, null, zero or false instead.
 */
@Serializable
data class ScanAlternativeDto(
    @SerialName("location_id") val locationId: String = "",
    @SerialName("location_code") val locationCode: String = "",
    @SerialName("warehouse_name") val warehouseName: String? = null,
    @SerialName("owner_name") val ownerName: String? = null,
    @SerialName("qty_available") val qtyAvailable: Int = 0,
    @SerialName("recently_empty") val recentlyEmpty: Boolean = false,
    @SerialName("is_buffer") val isBuffer: Boolean = false,
)
