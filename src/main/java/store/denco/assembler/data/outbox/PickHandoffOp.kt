package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.net.dto.PickHandoffRequest

/**
 * Outbox op передачи подбора (pick handoff).
 */
@Serializable
@SerialName("pick_handoff")
data class PickHandoffOp(
    val request: PickHandoffRequest,
) : OutboxOp
