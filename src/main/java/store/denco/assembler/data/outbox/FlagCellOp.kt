package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.CountFlagRequest

/** Outbox operation that carries a cell count-flag request. */
@Serializable
@SerialName("cell_flag")
data class FlagCellOp(
    val request: CountFlagRequest,
) : OutboxOp
