package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.InventoryTransferRequest

/**
 * Перемещение остатков.
 */
@Serializable
@SerialName("inventory_transfer")
data class InventoryTransferOp(
    val request: InventoryTransferRequest,
) : OutboxOp
