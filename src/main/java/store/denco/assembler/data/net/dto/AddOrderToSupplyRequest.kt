package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

/**
 * The body carries only the order id of the assembled order.
 */
@Serializable
data class AddOrderToSupplyRequest(val orderId: Int)
