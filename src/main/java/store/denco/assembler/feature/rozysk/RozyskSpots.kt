/*
 * Holds a decoded summary of rozysk spots: counters, per-cabinet counts, a total, the oldest age
 * in days and the item list.
 */
package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON missing a key still decodes, to empty counters, zero, null or
 * an empty list; snake_case keys map through SerialName.
 */
@Serializable
data class RozyskSpots(
    val counters: RozyskSpotsCounters = RozyskSpotsCounters(),
    @SerialName("counters_mp") val countersMp: RozyskCountersMp = RozyskCountersMp(),
    @SerialName("counters_cabinet") val countersCabinet: Map<String, Int> = emptyMap(),
    val total: Int = 0,
    @SerialName("oldest_age_days") val oldestAgeDays: Int? = null,
    val items: List<RozyskSpot> = emptyList(),
)
