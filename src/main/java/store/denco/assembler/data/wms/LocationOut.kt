/*
 * Holds a decoded warehouse location; only id has no default, so the incoming JSON must contain
 * it.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LocationOut(
    val id: String,
    val code: String? = null,
    val name: String? = null,
    @SerialName("warehouse_id") val warehouseId: String? = null,
    val barcode: String? = null
)
