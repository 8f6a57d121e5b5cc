package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

/**
 * Поле orders ВСЕГДА массив (0/1/N).
 */
@Serializable
data class ResolveOrderDto(
    val found: Int = 0,
    val orders: List<MarkingOrderDto> = emptyList(),
    val reason: String? = null,
)
