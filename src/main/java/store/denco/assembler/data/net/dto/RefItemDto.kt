/*
 * Serializable pair of integer id and name, keyed by property names.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class RefItemDto(
    val id: Int,
    val name: String,
)
