/*
 * Holds one reward amount as a Double, mapped to and from its serialized form by
 * kotlinx.serialization.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class CalculateRewardDto(
    val reward: Double
)
