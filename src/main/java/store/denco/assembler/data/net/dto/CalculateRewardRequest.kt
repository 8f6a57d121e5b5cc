/*
 * Holds one integer orderId, which kotlinx.serialization writes out as the request body's only
 * field.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class CalculateRewardRequest(
    val orderId: Int
)
