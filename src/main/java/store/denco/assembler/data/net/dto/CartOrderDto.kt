/*
 * Maps a snake_case JSON cart order: identifiers, optional seller order id and marketplace,
 * quantity and nested items.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to defaults: empty strings, zero, null or an empty list.
 */
@Serializable
data class CartOrderDto(
    @SerialName("order_id") val orderId: String = "",
    @SerialName("external_id") val externalId: String = "",
    @SerialName("seller_order_id") val sellerOrderId: String? = null,
    @SerialName("marketplace") val marketplace: String? = null,
    @SerialName("qty") val qty: Int = 0,
    @SerialName("items") val items: List<CartItemDto> = emptyList()
)
