/*
 * Outbox operation that pairs a line id with its found request, serialized under the name
 * rozysk_found.
 */
package store.denco.assembler.data.outbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.feature.rozysk.RozyskFoundRequest

/**
 * The serial name identifies this type in encoded data, so changing it stops previously encoded
 * data from decoding.
 */
@Serializable
@SerialName("rozysk_found")
data class RozyskFoundOp(
    val lineId: String,
    val request: RozyskFoundRequest,
) : OutboxOp
