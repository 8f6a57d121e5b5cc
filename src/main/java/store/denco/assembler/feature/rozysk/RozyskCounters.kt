package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Счётчики очереди розыска. */
@Serializable
data class RozyskCounters(
    val all: Int = 0,
    val declared: Int = 0,
    @SerialName("older_7") val older7: Int = 0,
)
