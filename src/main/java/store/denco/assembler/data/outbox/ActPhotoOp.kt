/*
 * Serializable outbox operation that pairs a request id with a stored photo path.
 */
package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("pickup_act_photo")
data class ActPhotoOp(
    val requestId: String,
    val path: String,
) : OutboxOp
