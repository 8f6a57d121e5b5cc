/*
 * Serializable result carrying an operation id, removed line and quantity counts, and a cell
 * count.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only cells lacks SerialName, so its JSON key is the property name itself.
 */
@Serializable
data class ReceiptBatchStornoOut(
    @SerialName("operation_id") val operationId: String,
    @SerialName("removed_lines") val removedLines: Int,
    @SerialName("removed_qty") val removedQty: Int,
    val cells: Int,
)
