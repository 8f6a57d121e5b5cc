/*
 * Serializable request body whose only field is a date string.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class CloseSuppliesRequest(
    val date: String
)
