/*
 * Wraps a single code string as a serializable JSON request body.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

@Serializable
data class BoxAcceptRequest(val code: String)
