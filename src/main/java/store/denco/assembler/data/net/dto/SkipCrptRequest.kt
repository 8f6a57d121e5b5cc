package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Тело запроса пропуска КМ для позиции заказа [orderProductId] с указанием
 * причины [reason].
 */
@Serializable
data class SkipCrptRequest(
    @SerialName("orderProductId") val orderProductId: Int,
    @SerialName("reason") val reason: String,
)
