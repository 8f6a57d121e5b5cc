package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

/**
 * Один из вариантов, когда код подходит к нескольким объектам: код и подпись.
 */
@Serializable
data class ScanCandidateDto(
    val id: String? = null,
    val code: String = "",
    val label: String = "",
)
