/*
 * Kotlinx serialization row for a nearby location, mapping two snake_case JSON keys onto camelCase
 * properties.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding still succeeds when any key is missing.
 */
@Serializable
data class PlaceNearbyRowDto(
    @SerialName("location_id") val locationId: String = "",
    @SerialName("location_code") val locationCode: String? = null,
    val orders: Int = 0,
    val qty: Int = 0,
    val here: Boolean = false,
)
