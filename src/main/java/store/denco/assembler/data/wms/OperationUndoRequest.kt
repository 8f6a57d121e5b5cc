package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

/** Тело отмены (la razón es opcional). */
@Serializable
data class OperationUndoRequest(
    val reason: String? = null,
)
