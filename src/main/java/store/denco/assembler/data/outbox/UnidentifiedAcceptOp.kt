package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.UnidentifiedAcceptRequest

/**
 * Outbox operation that accepts an unidentified item for a receipt, together
 * with its photos.
 */
@Serializable
@SerialName("unidentified_accept")
data class UnidentifiedAcceptOp(
    val receiptId: String,
    val request: UnidentifiedAcceptRequest,
    val photos: List<UnidentifiedPhotoRef> = emptyList(),
) : OutboxOp
