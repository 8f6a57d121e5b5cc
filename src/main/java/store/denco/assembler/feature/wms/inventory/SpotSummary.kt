package store.denco.assembler.feature.wms.inventory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Мини-итог по проверке конкретного адреса. */
@Serializable
data class SpotSummary(
    val matched: Int = 0,
    val short: Int = 0,
    val surplus: Int = 0,
    @SerialName("not_counted") val notCounted: Int = 0,
)
