package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.HuntCountRequest

/**
 * Outbox op for hunt count submits: the task id plus the [HuntCountRequest]
 * to send for it.
 */
@Serializable
@SerialName("hunt_count")
data class HuntCountOp(
    val taskId: String,
    val request: HuntCountRequest,
) : OutboxOp
