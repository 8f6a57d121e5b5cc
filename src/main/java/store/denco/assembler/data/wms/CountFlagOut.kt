/*
 * Serializable wrapper for one required string id, so decoding fails when id is missing.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

@Serializable
data class CountFlagOut(val id: String)
