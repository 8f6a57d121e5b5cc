package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body: { client_op_id, line_ids: [...] }
 */
@Serializable
data class PickHandoffRequest(
    @SerialName("client_op_id") val clientOpId: String,
    @SerialName("line_ids") val lineIds: List<String>,
)
