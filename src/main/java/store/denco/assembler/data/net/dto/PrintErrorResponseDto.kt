/*
 * Holds an ok flag and a message; decoding fails if either key is absent.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class PrintErrorResponseDto(
    val ok: Boolean,
    val message: String,
)
