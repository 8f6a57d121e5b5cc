package store.denco.assembler.feature.picking.place

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult

/** Reconciles the demand queue with the place contents tree the server returns. */
internal class PlaceVerifier(
    private val state: MutableStateFlow<UiState>,
    private val repository: WmsRepository,
    private val scope: CoroutineScope,
    private val here: PlaceHere,
) {
    /**
     * Loads the place contents for the current stop and, when they arrive, reconciles the
     * demand queue with them. Other results only end the verifying state.
     */
    fun verifyRoot() {
        // Values are read before launching, so the request uses the stop as it was when
        // verification started.
        val loc = here.locationId
        val hu = here.handlingUnitId
        val target = here.rackBarcode
        scope.launch {
            val result = repository.placeContents(
                locationId = loc,
                handlingUnitId = hu,
                rackBarcode = target,
            )
            if (result is WmsResult.PlaceContentsLoaded) applyVerified(result)
            else state.value = state.value.copy(verifyingRoot = false)
        }
    }

    private fun applyVerified(result: WmsResult.PlaceContentsLoaded) {
        val tree = result.place.tree
        // The handling unit id is set only for boxes of kind "handling_unit"; rows without demand
        // are not open and are dropped.
        val serverRows = tree
            ?.let { it.flattenProducts()?.map { (box, prod) -> prod.toPlaceRow(box.id, box.id.takeIf { box.kind == "handling_unit" }) } }
            ?.filter { it.demand != null }
            .orEmpty()

        if (serverRows.isEmpty()) {
            // No open rows on the server: keep the local demand, only clearing the offline-queued flag.
            val s = state.value
            val keptDemand = s.demand.map { r -> if (r.queuedOffline) r.copy(queuedOffline = false) else r }
            state.value = s.copy(demand = keptDemand, verifyingRoot = false)
            return
        }
        // Attempted rows stay visible; all other rows are replaced by the server's open rows.
        val attempted = state.value.demand.filter { it.isAttempted }
        // Drafts, checks, focus, expansion and picked stock are cleared along with the replaced
        // rows.
        state.value = state.value.copy(
            demand = attempted + serverRows,
            picked = emptyMap(),
            proven = emptyMap(),
            tree = tree ?: state.value.tree,
            cursorId = null,
            suspectOpenId = null,
            takenFrom = emptyMap(),
            verifyingRoot = false,
        )
    }
}
