/*
 * Decoded JSON counts; any absent key falls back to zero or an empty by_status map.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScanReserveDto(
    val total: Int = 0,
    val live: Int = 0,
    val stale: Int = 0,
    @SerialName("by_status") val byStatus: Map<String, Int> = emptyMap(),
)
