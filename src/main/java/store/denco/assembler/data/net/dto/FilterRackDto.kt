/*
 * Serializable rack filter entry whose rackId is read from the rack_id key; stops and units
 * default to zero when missing.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FilterRackDto(
    @SerialName("rack_id") val rackId: String,
    val code: String,
    val label: String,
    val stops: Int = 0,
    val units: Int = 0,
)
