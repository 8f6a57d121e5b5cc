package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.HuPackRequest

/** Outbox op упаковки HU. */
@Serializable
@SerialName("pack_unit")
data class PackUnitOp(
    val huId: String,
    val request: HuPackRequest,
) : OutboxOp
