/*
 * Serializable request body identifying a location by location_barcode and/or location_id, each
 * null by default.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HuPlaceRequest(
    @SerialName("location_barcode") val locationBarcode: String? = null,
    @SerialName("location_id") val locationId: String? = null,
)
