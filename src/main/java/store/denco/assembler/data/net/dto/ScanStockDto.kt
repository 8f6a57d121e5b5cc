/*
 * Decoded JSON; absent here stays null, distinct from zero, while missing total, by_warehouse and
 * total_truncated take defaults.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScanStockDto(
    val here: Int? = null,
    @SerialName("by_warehouse") val byWarehouse: List<ScanWarehouseStockDto> = emptyList(),
    val total: Int = 0,
    @SerialName("total_truncated") val totalTruncated: Boolean = false,
)
