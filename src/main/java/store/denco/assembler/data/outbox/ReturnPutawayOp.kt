package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Put a return away, optionally to a given storage place. */
@Serializable
@SerialName("return_putaway")
data class ReturnPutawayOp(
    val code: String,
    val placeCode: String? = null,
) : OutboxOp
