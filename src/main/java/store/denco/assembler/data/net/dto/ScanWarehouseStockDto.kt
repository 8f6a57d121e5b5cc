/*
 * Decodes one warehouse's stock counts from snake_case JSON keys; every property has a default, so
 * an absent key yields an empty string or zero.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScanWarehouseStockDto(
    @SerialName("warehouse_id") val warehouseId: String = "",
    @SerialName("warehouse_name") val warehouseName: String = "",
    @SerialName("qty_on_hand") val qtyOnHand: Int = 0,
    @SerialName("qty_allocated") val qtyAllocated: Int = 0,
    @SerialName("qty_available") val qtyAvailable: Int = 0
)
