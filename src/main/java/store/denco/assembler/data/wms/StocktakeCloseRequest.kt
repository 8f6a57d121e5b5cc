/*
 * Request body holding one location id, serialized under the JSON key location_id.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StocktakeCloseRequest(
    @SerialName("location_id") val locationId: String,
)
