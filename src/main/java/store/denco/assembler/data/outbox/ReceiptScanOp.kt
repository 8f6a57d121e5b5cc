/*
 * Pairs a scan request with the id of the receipt it targets, serialized as outbox operation type
 * "receipt_scan".
 */
package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.ScanRequest

@Serializable
@SerialName("receipt_scan")
data class ReceiptScanOp(
    val receiptId: String,
    val request: ScanRequest,
) : OutboxOp
