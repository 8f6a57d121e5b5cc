package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.feature.rozysk.RozyskNotHereRequest

/**
 * Отметка «не здесь» в розыске, отложенная в очередь отправки.
 * [lineId] — строка, к которой относится отметка.
 */
@Serializable
@SerialName("rozysk_nothere")
data class RozyskNotHereOp(
    val lineId: String,
    val request: RozyskNotHereRequest,
) : OutboxOp
