package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.TakeOutRequest

/**
 * Операция «взять» HU — offline-абельна. Тело несёт [TakeOutRequest].
 */
@Serializable
@SerialName("take_out")
data class TakeOutOp(
    val huId: String,
    val request: TakeOutRequest,
) : OutboxOp
