/*
 * Serializable outbox operation holding a BoxAcceptRequest together with the receipt id it belongs
 * to.
 */
package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.BoxAcceptRequest

@Serializable
@SerialName("box_accept")
data class BoxAcceptOp(
    val receiptId: String,
    val request: BoxAcceptRequest,
) : OutboxOp
