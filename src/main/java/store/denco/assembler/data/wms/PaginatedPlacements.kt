package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

/**
 * Пагинированный список размещений.
 */
@Serializable
data class PaginatedPlacements(
    val items: List<PlacementItemOut> = emptyList(),
    val total: Int = 0,
)
