package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

/** Cell reference: id and optional code. */
@Serializable
data class ReturnCellDto(
    val id: String = "",
    val code: String? = null,
)
