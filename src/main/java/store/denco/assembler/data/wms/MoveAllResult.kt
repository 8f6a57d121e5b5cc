/*
 * Serializable result holding an operation id, a summary, and box and quantity counts.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing boxes or qty fields decode as zero.
 */
@Serializable
data class MoveAllResult(
    @SerialName("operation_id") val operationId: String,
    val summary: String,
    val boxes: Int = 0,
    val qty: Int = 0,
)
