/*
 * Carries a required ok flag; an absent message key decodes to null.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class SimpleResultDto(
    val ok: Boolean,
    val message: String? = null
)
