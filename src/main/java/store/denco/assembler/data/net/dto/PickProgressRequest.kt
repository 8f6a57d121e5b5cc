/*
 * Request body carrying one draft quantity, serialized under the key qty_draft.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PickProgressRequest(
    @SerialName("qty_draft") val qtyDraft: Int,
)
