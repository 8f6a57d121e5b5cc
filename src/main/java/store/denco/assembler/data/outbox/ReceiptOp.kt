/*
 * Wraps an inventory receipt request as an outbox operation whose serialized type name is
 * "receipt".
 */
package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.InventoryReceiptRequest

@Serializable
@SerialName("receipt")
data class ReceiptOp(
    val request: InventoryReceiptRequest,
) : OutboxOp
