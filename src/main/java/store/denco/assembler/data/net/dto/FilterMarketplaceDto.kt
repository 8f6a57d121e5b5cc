/*
 * Serializable marketplace filter entry; stops and units fall back to zero when the input omits
 * them.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class FilterMarketplaceDto(
    val code: String,
    val stops: Int = 0,
    val units: Int = 0,
)
