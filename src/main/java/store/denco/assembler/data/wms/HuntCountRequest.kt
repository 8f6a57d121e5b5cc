package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A hunt count: the counted qty and the client operation id that makes a resend idempotent.
 */
@Serializable
data class HuntCountRequest(
    val qty: Int,
    @SerialName("client_op_id") val clientOpId: String? = null,
)
