package store.denco.assembler.feature.picking.place

import store.denco.assembler.data.net.dto.CartContentsDto
import store.denco.assembler.data.net.dto.PlaceNearbyDto
import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.data.net.dto.PlaceSummaryDto
import store.denco.assembler.feature.picking.PickScope

/**
 * Immutable screen snapshot; change it through copy(). A fresh instance starts with loading true
 * and loaded false. Derived values such as rackCode and provenOpen are recomputed on every read
 * and are not stored.
 */
data class UiState(
    val loading: Boolean = true,
    val placeCode: String = "",
    val locationId: String? = null,
    val isContainer: Boolean = false,
    // The specific cell when the place is a physical rack; preferred over
    // placeCode when deriving the rack code.
    val containerCell: String? = null,
    val demand: List<PlaceRow> = emptyList(),
    val plain: List<PlaceRow> = emptyList(),
    val totalLines: Int = 0,
    val totalUnits: Int = 0,
    val loaded: Boolean = false,
    val outcome: Outcome? = null,
    val writingId: String? = null,
    val cursorId: String? = null,
    // itemId → booked code.
    val proven: Map<String, String> = emptyMap(),
    // itemId → units already picked.
    val picked: Map<String, Int> = emptyMap(),
    val truncated: Boolean = false,
    val rackBusy: Boolean = false,
    val navigateTo: PickScope? = null,
    val awaitingScan: Boolean = false,
    val tree: PlaceNodeDto? = null,
    val summary: PlaceSummaryDto? = null,
    val treeRackCode: String? = null,
    val treeParentCode: String? = null,
    val cartCode: String? = null,
    val fromHere: Boolean = false,
    val cartView: CartContentsDto? = null,
    val drillDepth: Int = 0,
    val nearby: PlaceNearbyDto? = null,
    val rootLocationId: String? = null,
    val activeBoxId: String? = null,
    val scannedBoxId: String? = null,
    val takenFrom: Map<String, String> = emptyMap(),
    // Ids with a verified box-label scan.
    val boxLabelScanned: Set<String> = emptySet(),
    val verifyingRoot: Boolean = false,
    val leaveWarning: List<PlaceNodeDto>? = null,
    val openBoxId: String? = null,
    val stock: List<StockLine> = emptyList(),
    // Suspect queue; suspectsMore counts the ones not listed.
    val suspects: List<SuspectQ> = emptyList(),
    val suspectsMore: Int = 0,
    val suspectOpenId: String? = null,
    val suspectOffline: Boolean = false,
    // Reset by every read; no view reads them back.
    val confirmOpen: Boolean = false,
    val boxHelpOpen: String? = null,
    val minusStreaks: Map<String, Int> = emptyMap(),
    val boxCounts: Map<String, Int> = emptyMap(),
    val boxClosedOnScreen: Boolean = false,
) {
    // Items missing from picked read as 0, never null, so provenOpen's "> 0" test skips lines
    // nothing has been picked for.
    fun pickedOf(itemId: String) = picked[itemId] ?: 0
    // Any non-null closedQty marks a line done, whatever its value, so demandDone and provenOpen
    // split demand by the same null test.
    val demandDone get() = demand.count { it.closedQty != null }
    // Demand lines with picked units that are not yet closed.
    val provenOpen: List<String>
        get() = demand.filter { pickedOf(it.itemId) > 0 && it.closedQty == null }
            .map { it.itemId }
    // Rack code from the specific cell (containerCell) or else the place code.
    val rackCode: String get() = rackCodeOf(containerCell ?: placeCode).orEmpty()
}
