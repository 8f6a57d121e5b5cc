/*
 * Serializable body holding only a client operation id, keyed client_op_id in JSON.
 */
package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RozyskOpRequest(
    @SerialName("client_op_id") val clientOpId: String,
)
