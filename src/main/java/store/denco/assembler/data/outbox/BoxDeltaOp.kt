package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.BoxDeltaRequest

/**
 * Outbox operation that carries a quantity delta for box [huId] of supply [supplyId].
 */
@Serializable
@SerialName("box_delta")
data class BoxDeltaOp(
    val supplyId: String,
    val huId: String,
    val request: BoxDeltaRequest,
) : OutboxOp
