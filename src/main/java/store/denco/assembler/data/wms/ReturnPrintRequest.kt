/*
 * Serializes a required stationId under the station_id key, plus reprint, which defaults to false.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReturnPrintRequest(
    @SerialName("station_id") val stationId: String,
    val reprint: Boolean = false,
)
