package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.BoxAcceptRequest

/**
 * Outbox operation that records a counted box for the receipt [receiptId].
 */
@Serializable
@SerialName("box_counted")
data class BoxCountedOp(
    val receiptId: String,
    val request: BoxAcceptRequest,
) : OutboxOp
