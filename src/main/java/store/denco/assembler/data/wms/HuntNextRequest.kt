/*
 * Serializable request holding optional warehouse_id and hunt_id values, each null unless set,
 * mapped to snake_case JSON keys.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HuntNextRequest(
    @SerialName("warehouse_id") val warehouseId: String? = null,
    @SerialName("hunt_id") val huntId: String? = null,
)
