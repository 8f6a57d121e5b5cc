/*
 * Serializable close result: an ok flag that is required, and an optional reward.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class CloseResultDto(
    val ok: Boolean,
    val reward: Double? = null
)
