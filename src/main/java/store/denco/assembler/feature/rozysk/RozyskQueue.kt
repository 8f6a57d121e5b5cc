/*
 * Describes a serializable rozysk queue: counters, the chosen filter, marketplace and cabinet, a
 * total, the oldest item's age in days, and the listed items.
 */
package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RozyskQueue(
    val counters: RozyskCounters = RozyskCounters(),
    @SerialName("counters_mp") val countersMp: RozyskCountersMp = RozyskCountersMp(),
    val filter: String = "all",
    val marketplace: String = "all",
    val cabinet: String? = null,
    @SerialName("counters_cabinet") val countersCabinet: Map<String, Int> = emptyMap(),
    val total: Int = 0,
    @SerialName("oldest_age_days") val oldestAgeDays: Int? = null,
    val items: List<RozyskQueueItem> = emptyList(),
)
