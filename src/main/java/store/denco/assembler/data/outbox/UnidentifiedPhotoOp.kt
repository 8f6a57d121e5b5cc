package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Outbox operation that attaches a single photo to an unidentified item. */
@Serializable
@SerialName("unidentified_photo")
data class UnidentifiedPhotoOp(
    val unidentifiedId: String,
    val photo: UnidentifiedPhotoRef,
) : OutboxOp
