/*
 * Serializable outbox operation holding a BoxBindRequest with its receipt id; when encoded as an
 * OutboxOp, the serial name below, not the class name, identifies its type.
 */
package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.BoxBindRequest

@Serializable
@SerialName("box_bind")
data class BoxBindOp(
    val receiptId: String,
    val request: BoxBindRequest,
) : OutboxOp
