/*
 * Serializable request body for completing putaway; both location fields default to null, so
 * callers may give barcode, id, or either.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PutawayCompleteRequest(
    @SerialName("location_barcode") val locationBarcode: String? = null,
    @SerialName("location_id") val locationId: String? = null,
)
