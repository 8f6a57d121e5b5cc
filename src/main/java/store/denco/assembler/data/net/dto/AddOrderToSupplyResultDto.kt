package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

/**
 * The reply of supplies/addOrder; the caller discards it.
 */
@Serializable
data class AddOrderToSupplyResultDto(
    val ok: Boolean = false,
    val message: String? = null,
)
