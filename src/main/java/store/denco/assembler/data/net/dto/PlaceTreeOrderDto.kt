/*
 * Holds one order line decoded from JSON whose snake_case keys map onto camelCase properties.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode to empty strings, zero qty or null marketplace
 * instead of failing.
 */
@Serializable
data class PlaceTreeOrderDto(
    @SerialName("line_id")
    val lineId: String = "",
    @SerialName("order_id")
    val orderId: String = "",
    @SerialName("order_number")
    val orderNumber: String = "",
    val qty: Int = 0,
    @SerialName("ordered_at")
    val orderedAt: String = "",
    val marketplace: String? = null,
)
