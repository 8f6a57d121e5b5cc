package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.KizScanRequest

/** Скан КИЗ в приёмке. */
@Serializable
@SerialName("kiz_scan")
data class KizScanOp(
    val receiptId: String,
    val request: KizScanRequest,
) : OutboxOp
