/*
 * Carries one order line's demand, decoded from snake_case JSON keys.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys take defaults: blank ids, zero quantity, and demandLines of one.
 */
@Serializable
data class PlaceDemandDto(
    @SerialName("line_id") val lineId: String = "",
    @SerialName("order_id") val orderId: String = "",
    @SerialName("order_number") val orderNumber: String = "",
    @SerialName("qty_required") val qtyRequired: Int = 0,
    @SerialName("demand_lines") val demandLines: Int = 1,
)
