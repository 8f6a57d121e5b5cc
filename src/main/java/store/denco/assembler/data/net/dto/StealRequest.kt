package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Тело запроса на перехват заказа [orderId]; [confirm] — подтверждение
 * перехвата.
 */
@Serializable
data class StealRequest(
    @SerialName("orderId") val orderId: Int,
    val confirm: Boolean,
)
