package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

/** Extra item code with its quantity (defaults to 1). */
@Serializable
data class ReturnExtraDto(
    val code: String,
    val qty: Int = 1,
)
