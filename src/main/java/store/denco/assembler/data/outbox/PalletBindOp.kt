package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.PalletBindRequest

/** Outbox op для привязки паллеты к receipt. */
@Serializable
@SerialName("pallet_bind")
data class PalletBindOp(
    val receiptId: String,
    val request: PalletBindRequest,
) : OutboxOp
