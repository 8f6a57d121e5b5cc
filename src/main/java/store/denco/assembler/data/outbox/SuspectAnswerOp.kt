package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.net.dto.SuspectAnswerRequest

/** Ответ по подозрению — offline-абельно. */
@Serializable
@SerialName("suspect_answer")
data class SuspectAnswerOp(
    val suspectId: String,
    val request: SuspectAnswerRequest,
) : OutboxOp
