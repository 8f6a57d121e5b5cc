/*
 * Serializable payload pairing an order id with a crpt string; neither field has a default.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class AttachCrptByOrderRequest(
    val orderId: Int,
    val crpt: String,
)
