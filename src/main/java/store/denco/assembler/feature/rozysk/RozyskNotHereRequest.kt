/*
 * Serializable body pairing a client operation id with a location id under snake_case JSON keys.
 */
package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RozyskNotHereRequest(
    @SerialName("client_op_id") val clientOpId: String,
    @SerialName("location_id") val locationId: String,
)
