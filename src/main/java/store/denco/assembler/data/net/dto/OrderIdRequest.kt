/*
 * Request body that wraps one Int orderId, serialized under the key orderId.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class OrderIdRequest(val orderId: Int)
