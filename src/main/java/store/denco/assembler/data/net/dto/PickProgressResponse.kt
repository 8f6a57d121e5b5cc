/*
 * Decodes a line's draft and remaining quantities from snake_case keys; every field has a default,
 * so a key missing from the JSON still decodes.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PickProgressResponse(
    @SerialName("line_id") val lineId: String = "",
    @SerialName("qty_draft") val qtyDraft: Int = 0,
    @SerialName("qty_remaining") val qtyRemaining: Int = 0,
)
