package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

/**
 * Тело отказа от позиции заказа: код причины и, при нехватке, сколько есть и сколько нужно.
 */
@Serializable
data class RefuseProductRequest(
    val orderId: Int,
    val orderProductId: Int,
    val reason: String,
    val shortageHave: Int? = null,
    val shortageNeed: Int? = null,
)
