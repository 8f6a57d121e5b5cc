/*
 * Serializable payload that carries an order product id together with a crpt string.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class DetachCrptRequest(
    val orderProductId: Int,
    val crpt: String,
)
