/*
 * Serializable reply with an ok flag and label strings, both required when decoding.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class PrintZplResponseDto(
    val ok: Boolean,
    val labels: List<String>
)
