/*
 * Serializable request carrying a code and a takeover flag.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

/**
 * Takeover defaults to false when not given.
 */
@Serializable
data class StocktakeOpenRequest(
    val code: String,
    val takeover: Boolean = false,
)
