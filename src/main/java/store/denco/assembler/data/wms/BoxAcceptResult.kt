/*
 * Serializable result of accepting a box: whether it was applied, a summary, an optional operation
 * id and hint, and the box card.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BoxAcceptResult(
    val applied: Boolean,
    val summary: String,
    @SerialName("operation_id") val operationId: String? = null,
    val hint: String? = null,
    val box: ReceiptBoxCardOut,
)
