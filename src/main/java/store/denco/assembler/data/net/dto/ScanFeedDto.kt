package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

/**
 * Шапка карточки товара и очередь заказов.
 */
@Serializable
data class ScanFeedDto(
    val product: ScanProductHeaderDto = ScanProductHeaderDto(),
    val orders: List<OrderDto> = emptyList(),
)
