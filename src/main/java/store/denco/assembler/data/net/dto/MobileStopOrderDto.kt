/*
 * Serializable order entry at a stop that maps snake_case JSON keys to properties and derives a
 * display label from its two optional order identifiers.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MobileStopOrderDto(
    @SerialName("order_id") val orderId: String = "",
    @SerialName("order_external_id") val orderExternalId: String? = null,
    @SerialName("marketplace_order_id") val marketplaceOrderId: String? = null,
    val quantity: Int = 0,
) {
    // Сначала берём external_id заказа, иначе номер с маркетплейса;
    // пустые значения пропускаем.
    val label: String?
        get() = orderExternalId?.takeIf { it.isNotBlank() }
            ?: marketplaceOrderId?.takeIf { it.isNotBlank() }
}
