package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

/**
 * Тело запроса отметки позиции заказа (`orderProductId`) как собранной (`assembled`).
 * Все поля обязательны.
 */
@Serializable
data class MarkAssembledRequest(
    val orderId: Int,
    val orderProductId: Int,
    val assembled: Boolean,
)
