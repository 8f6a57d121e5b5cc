package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Код маркировки маркетплейса для позиции заказа.
 * Все поля nullable и могут отсутствовать в ответе.
 */
@Serializable
data class MarkingMpCodeDto(
    @SerialName("order_product_id") val orderProductId: Int? = null,
    val code: String? = null,
    @SerialName("mp_status") val mpStatus: String? = null,
    @SerialName("mp_reason") val mpReason: String? = null,
)
