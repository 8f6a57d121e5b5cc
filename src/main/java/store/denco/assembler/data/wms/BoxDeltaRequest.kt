/*
 * Serializable request body pairing an item string with an integer k; kotlinx.serialization uses
 * the property names as keys.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

@Serializable
data class BoxDeltaRequest(
    val item: String,
    val k: Int,
)
