/*
 * Serializable request body whose only field is the required reason string.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

@Serializable
data class HuntSkipRequest(val reason: String)
