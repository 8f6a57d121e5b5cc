/*
 * Decodes a rack and its list of place rows from JSON.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing keys give blank strings and no places.
 */
@Serializable
data class PlaceNearbyDto(
    @SerialName("rack_id") val rackId: String = "",
    @SerialName("rack_code") val rackCode: String = "",
    val places: List<PlaceNearbyRowDto> = emptyList(),
)
