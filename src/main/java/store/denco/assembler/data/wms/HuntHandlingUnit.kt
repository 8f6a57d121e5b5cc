package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

/** The handling unit (box or pallet) a hunt task points at. */
@Serializable
data class HuntHandlingUnit(
    val id: String? = null,
    val code: String? = null,
)
