package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

/**
 * CRPT code progress for an order: how many codes are required,
 * how many were attached, and whether the order is ready.
 */
@Serializable
data class CrptOrderStateDto(
    val ok: Boolean = false,
    val required: Int = 0,
    val attached: Int = 0,
    val ready: Boolean = false,
    val message: String? = null,
)
