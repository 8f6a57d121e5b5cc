package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Отмена операции. */
@Serializable
data class OperationUndoOut(
    val kind: String,
    val lines: Int,
    val qty: Int,
    @SerialName("reference_type") val referenceType: String,
)
