/*
 * Serializable record of an operation id, summary and instruction, with JSON key operation_id
 * filling operationId.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UndoResult(
    @SerialName("operation_id") val operationId: String,
    val summary: String,
    val instruction: String,
)
