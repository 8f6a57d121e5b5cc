package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What was actually handed over at one point of a trip: the request and its number of places.
 */
@Serializable
data class TripActualDto(
    @SerialName("request_id") val requestId: String,
    val places: Int,
)
