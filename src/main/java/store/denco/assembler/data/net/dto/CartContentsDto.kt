/*
 * Holds one cart's contents decoded by kotlinx.serialization, mapping snake_case JSON keys onto
 * camelCase properties and nesting the cart's orders.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object missing any key still decodes: counts become
 * zero, the last-activity fields null and orders an empty list.
 */
@Serializable
data class CartContentsDto(
    @SerialName("cart_id") val cartId: String = "",
    val code: String = "",
    @SerialName("warehouse_id") val warehouseId: String = "",
    val qty: Int = 0,
    @SerialName("orders_count") val ordersCount: Int = 0,
    @SerialName("first_at") val firstAt: String? = null,
    @SerialName("last_at") val lastAt: String? = null,
    @SerialName("last_by") val lastBy: Int? = null,
    @SerialName("last_by_name") val lastByName: String? = null,
    val orders: List<CartOrderDto> = emptyList(),
)
