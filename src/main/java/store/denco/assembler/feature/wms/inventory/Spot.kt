package store.denco.assembler.feature.wms.inventory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import store.denco.assembler.data.wms.HuntTransfer

/**
 * One inventory spot: its location, the handling units and lines captured
 * for it, a summary, and related stocktakes and transfers.
 */
@Serializable
data class Spot(
    val id: String,
    val number: String = "",
    val status: String = "in_progress",
    val location: SpotPlace = SpotPlace(""),
    /** Id of the anchor handling unit, or null when there is none. */
    @SerialName("handling_unit_id") val huId: String? = null,
    @SerialName("handling_units") val units: List<SpotHu> = emptyList(),
    @SerialName("seen_expected") val seenExpected: Boolean = false,
    val lines: List<SpotLine> = emptyList(),
    val summary: SpotSummary = SpotSummary(),
    val total: Int = 0,
    @SerialName("client_stocktakes") val clientStocktakes: List<SpotRef> = emptyList(),
    @SerialName("created_at") val createdAt: String? = null,
    val resumed: Boolean = false,
    val found: List<HuntTransfer> = emptyList(),
) {
    /** The unit whose id matches [huId], or null if none does. */
    val anchor: SpotHu? get() = units.firstOrNull { it.id == huId }
}
