/*
 * Holds one serializable page of inventory summaries, with the total count, offset and limit.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.Serializable

@Serializable
data class PaginatedInventory(
    val items: List<InventorySummary>,
    val total: Int,
    val offset: Int,
    val limit: Int,
)
