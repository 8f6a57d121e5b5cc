/*
 * Serializable request body with an optional quantity and a skip flag that defaults to false.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

@Serializable
data class FoundConfirmRequest(
    val qty: Int? = null,
    val skip: Boolean = false,
)
