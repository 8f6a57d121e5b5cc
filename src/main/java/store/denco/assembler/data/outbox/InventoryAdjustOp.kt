/*
 * Outbox op for an inventory adjustment; unlike the other ops it carries only the request, with no
 * separate id.
 */
package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.InventoryAdjustRequest

/**
 * The "inventory_adjust" serial name identifies this op type in serialized outbox data.
 */
@Serializable
@SerialName("inventory_adjust")
data class InventoryAdjustOp(
    val request: InventoryAdjustRequest,
) : OutboxOp
