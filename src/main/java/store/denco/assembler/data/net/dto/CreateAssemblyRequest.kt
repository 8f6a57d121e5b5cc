/*
 * Serializable request body carrying only an order id, encoded as a single integer orderId field.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateAssemblyRequest(val orderId: Int)
