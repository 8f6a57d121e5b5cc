package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.PutawayCompleteRequest

/** Complete a putaway task. */
@Serializable
@SerialName("putaway_complete")
data class PutawayCompleteOp(
    val taskId: String,
    val request: PutawayCompleteRequest,
) : OutboxOp
