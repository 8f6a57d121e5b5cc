package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.net.dto.PickConfirmRequest

/** Pick one order line. */
@Serializable
@SerialName("pick_confirm")
data class PickLineOp(
    val lineId: String,
    val request: PickConfirmRequest,
) : OutboxOp
