/*
 * Decodes one receiving operation record from JSON, renaming snake_case keys; receiptId and
 * undoneAt default to null when absent.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReceivingOperationRead(
    val id: String,
    val kind: String,
    val summary: String,
    @SerialName("undo_text") val undoText: String,
    @SerialName("receipt_id") val receiptId: String? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("undone_at") val undoneAt: String? = null,
) {
    /**
     * True once an undo timestamp is present.
     */
    val isUndone: Boolean get() = undoneAt != null
}
