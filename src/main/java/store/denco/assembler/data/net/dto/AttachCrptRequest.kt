/*
 * Serializable request body pairing an order product id with a crpt string.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class AttachCrptRequest(val orderProductId: Int, val crpt: String)
