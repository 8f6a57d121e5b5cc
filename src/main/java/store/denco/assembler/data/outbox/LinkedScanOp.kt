package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.LinkedScanRequest

/**
 * Outbox operation carrying a linked scan [request] that belongs to the receipt [receiptId].
 */
@SerialName("linked_scan")
@Serializable
data class LinkedScanOp(
    val receiptId: String,
    val request: LinkedScanRequest,
) : OutboxOp
