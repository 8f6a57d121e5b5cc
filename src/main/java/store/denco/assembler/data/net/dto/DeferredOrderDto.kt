package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A deferred-queue entry: the order, why it was deferred and how many lines are still open.
 */
@Serializable
data class DeferredOrderDto(
    @SerialName("order_id") val orderId: String = "",
    @SerialName("external_id") val externalId: String = "",
    val reason: String = "",
    @SerialName("open_lines") val openLines: Int = 0,
)
