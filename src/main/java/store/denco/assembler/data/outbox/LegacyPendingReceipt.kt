package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.InventoryReceiptRequest

/**
 * Legacy outbox row, kept so stored rows in this shape still decode. The stored `inFlight`
 * field is read into [unusedInFlight].
 */
@Serializable
internal data class LegacyPendingReceipt(
    val id: String,
    val idempotencyKey: String,
    val request: InventoryReceiptRequest,
    val label: String,
    val createdAt: Long,
    val attempts: Int = 0,
    val lastError: String? = null,
    val needsAttention: Boolean = false,
    @SerialName("inFlight") val unusedInFlight: Boolean = false,
)
