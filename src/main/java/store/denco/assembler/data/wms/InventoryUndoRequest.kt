/*
 * Request body that names a receipt operation to undo and gives the reason.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InventoryUndoRequest(
    @SerialName("receipt_op_id") val receiptOpId: String,
    val reason: String,
)
