package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

/**
 * Заказ для маркировки: номер, площадка и её блок маркировки.
 */
@Serializable
data class MarkingOrderDto(
    val databaseId: Int = 0,
    val orderNumber: String? = null,
    val marketplaceName: String? = null,
    val marking: MarkingMpDto? = null,
)
