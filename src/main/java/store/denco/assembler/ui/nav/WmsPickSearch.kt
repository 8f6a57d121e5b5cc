/*
 * Serializable Dest holding optional pick lookup fields, each defaulting to null so any subset may
 * be given.
 */
package store.denco.assembler.ui.nav

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WmsPickSearch(
    @SerialName("location_id") val locationId: String? = null,
    @SerialName("place_code") val placeCode: String? = null,
    val barcode: String? = null,
    @SerialName("line_id") val lineId: String? = null,
    @SerialName("order_id") val orderId: String? = null,
    @SerialName("stop_place_code") val stopPlaceCode: String? = null
) : Dest {
    override val access: Access get() = Access.Wms
}
