/*
 * Loads what lies at a scanned place (a location, a handling unit, a rack or a cart) from the
 * repository into the shared UiState, and keeps a stack of parent levels for back and crumb
 * navigation. A scan goes onPlaceScan, then guardedExit, then proceedPlaceScan, which resolves the
 * barcode and calls read; read fetches the contents and applyPlace rebuilds the rows and resets
 * the per-place picking state. Every new load cancels the previous job, so only the latest request
 * can write its result. Leaving with unsaved picks or unclosed route boxes needs a second attempt
 * within two seconds.
 */
package store.denco.assembler.feature.picking.place

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceContentsDto
import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.data.scan.ScanClass
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.scan.classifyScan
import store.denco.assembler.data.scan.isNodeBarcode
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.ui.component.placecard.Crumb
import store.denco.assembler.ui.component.placecard.dotted

private const val EXIT_CONFIRM_WINDOW_MS = 2000L

/**
 * At or above this many lines the state is flagged truncated: 500 gives true, 499 gives false.
 */
private const val LARGE_PLACE_LINES = 500

class PlaceReader(
    private val state: MutableStateFlow<UiState>,
    private val repository: WmsRepository,
    private val scope: CoroutineScope,
    private val here: PlaceHere,
    private val feedback: MutableSharedFlow<ScanOutcome>,
    private val releaseAllStops: () -> Unit,
    private val context: Context,
    private val onLoaded: (PlaceContentsDto, Boolean) -> Unit = { _, _ -> },
) {
    // The in-flight load; read, viewCart and proceedPlaceScan cancel it before starting, so a late
    // reply for an older place cannot overwrite a newer one.
    private var readJob: Job? = null
    // Code shown after the last non-cart load; applyPlace compares against it to tell a refresh of
    // the same place from a new place, and a cart view sets it to null so the next load never
    // counts as a refresh.
    private var loadedCode: String? = null
    private val deniedDetail = context.getString(R.string.pick_place_denied_detail)

    // Each entry is the place that was on screen before openChild went one level down;
    // backOneLevel pops and re-reads it, and a fresh scan, a cart view or a crumb outside the
    // stack clears it.
    private val drillStack = ArrayDeque<PlaceLevel>()

    fun read(
        locId: String?,
        huId: String?,
        code: String,
        rackBarcode: String? = null,
        activateBoxId: String? = null,
    ) {
        readJob?.cancel()
        // Captured before loading starts so a failed read puts loaded back as it was and the
        // previous contents stay usable.
        val wasLoaded = state.value.loaded
        // The ids go into here before the request, so a later openChild can push them as the level
        // to return to.
        here.locationId = locId
        here.handlingUnitId = huId
        here.rackBarcode = rackBarcode
        state.value = state.value.copy(
            loading = true,
            placeCode = code,
            locationId = locId,
            isContainer = huId != null,
            outcome = null,
            confirmOpen = false,
            cartView = null,
        )
        readJob = scope.launch {
            when (val r = repository.placeContents(locId, huId, rackBarcode = rackBarcode)) {
                is WmsResult.PlaceContentsLoaded ->
                    // A box missing from the returned tree is re-read by its own id.
                    if (activateBoxId != null && r.place.cart == null &&
                        (r.place.tree?.let { it.findNode(activateBoxId) } == null)) {
                        // The recursive call passes the box as huId and no activateBoxId, so it
                        // cannot recurse again; the location and rack barcode are dropped.
                        read(locId = null, huId = activateBoxId, code = code)
                    } else {
                        applyPlace(r, code, activateBoxId)
                    }
                is WmsResult.NotFound ->
                    readFailed(wasLoaded,
                        context.getString(R.string.pcard_err_wrong_place),
                        context.getString(R.string.pcard_err_wrong_place_hint, dotted(state.value.placeCode)))
                is WmsResult.Denied ->
                    readFailed(wasLoaded,
                        context.getString(R.string.pick_place_no_access), deniedDetail)
                is WmsResult.Offline ->
                    readFailed(wasLoaded,
                        context.getString(R.string.rcv_refusal_offline),
                        context.getString(R.string.pcard_err_retry))
                else ->
                    readFailed(wasLoaded,
                        context.getString(R.string.rz_load_failed),
                        context.getString(R.string.pcard_err_retry))
            }
        }
    }

    private fun applyPlace(
        r: WmsResult.PlaceContentsLoaded,
        scanned: String,
        activateBoxId: String? = null,
    ) {
        val place = r.place
        // A cart reply only opens the cart view and leaves rows, picks and tree untouched.
        if (place.cart != null) {
            state.value = state.value.copy(
                loading = false, loaded = true, outcome = null, cartView = place.cart, awaitingScan = false,
            )
            loadedCode = null
            feedback.tryEmit(ScanOutcome.ACCEPTED)
            return
        }
        val tree = place.tree
        // With a tree, each product carries its box id, and the box is passed as the row's
        // handling unit only when the box kind is handling_unit; without a tree the flat item list
        // is mapped.
        val rows: List<PlaceRow> =
            if (tree != null) tree.flattenProducts().map { (box, node) ->
                node.toPlaceRow(box.id, if (box.kind == "handling_unit") box.id else null)
            } else place.items.map { it.toRow(context) }
        // Stops held for the old contents are released before the rows are replaced.
        releaseAllStops()
        // A flat list is ordered by required quantity, largest first (5, 3, 1); a tree keeps its
        // own order.
        val demand = rows.filter { it.demand != null }
            .let { if (tree != null) it else it.sortedByDescending { r -> r.demand!!.qtyRequired } }
        // True when the reply is for a handling unit: the unit code is shown and the cell code
        // goes to containerCell.
        val keepLine = place.handlingUnitId != null
        val value = state.value
        val shownCode = if (keepLine) place.handlingUnitCode else place.locationCode
        // Reloading the code already shown, for example A-01 loaded and A-01 scanned again, yields
        // the refreshed outcome and true for onLoaded.
        val keepSameAsCart = value.loaded && loadedCode == (shownCode ?: scanned)
        // Picks, minus streaks, box counts and box marks are reset on every load, so counts from
        // the previous contents never carry over; activeBoxId and openBoxId are set only when the
        // box is found in the tree, while scannedBoxId takes activateBoxId as given.
        state.value = value.copy(
            loading = false,
            awaitingScan = false,
            placeCode = shownCode ?: scanned,
            isContainer = keepLine,
            containerCell = if (keepLine) place.locationCode else null,
            demand = demand,
            plain = if (tree != null) emptyList() else rows.filter { it.demand == null },
            totalLines = place.totalLines,
            totalUnits = rows.sumOf { it.qtyOnHand },
            loaded = true,
            outcome = if (value.loaded && loadedCode == (shownCode ?: scanned))
                Outcome(context.getString(R.string.pick_place_refreshed)) else null,
            boxHelpOpen = null,
            picked = emptyMap(),
            minusStreaks = emptyMap(),
            truncated = place.totalLines >= LARGE_PLACE_LINES,
            tree = tree,
            summary = place.summary,
            treeRackCode = place.rackCode,
            treeParentCode = drillStack.lastOrNull()?.code,
            cartView = null,
            drillDepth = drillStack.size,
            nearby = place.nearby,
            rootLocationId = place.locationId,
            activeBoxId = if (activateBoxId != null && tree != null) tree.findNode(activateBoxId)?.id else null,
            scannedBoxId = activateBoxId,
            boxCounts = emptyMap(),
            boxLabelScanned = if (activateBoxId != null) setOf(activateBoxId) else emptySet(),
            boxClosedOnScreen = false,
            leaveWarning = null,
            openBoxId = if (activateBoxId != null && tree != null) tree.findNode(activateBoxId)?.id else null,
            stock = stockLinesOf(place.items, tree),
        )
        // Updated only after the state write so the comparison above sees the previous code.
        loadedCode = shownCode ?: scanned
        onLoaded(place, keepSameAsCart)
        feedback.tryEmit(ScanOutcome.ACCEPTED)
    }

    fun openChild(node: PlaceNodeDto) {
        // Location and level nodes are read by location id, handling_unit nodes by unit id; any
        // other kind returns without touching the stack.
        val areaLoc = node.kind == "location" || node.kind == "level"
        val loc = node.id.takeIf { areaLoc }
        val box = node.id.takeIf { node.kind == "handling_unit" }
        if (loc == null && box == null) return
        // Pushed before read so backOneLevel returns to the level shown now.
        drillStack.addLast(
            PlaceLevel(here.locationId, here.handlingUnitId, state.value.placeCode, here.rackBarcode)
        )
        // A node without a code keeps the current place code.
        read(loc, box, node.code ?: state.value.placeCode)
    }

    private fun backOneLevel(): Boolean {
        // Returns false on an empty stack, which lets back leave the screen instead.
        val up = drillStack.removeLastOrNull() ?: return false
        read(up.locationId, up.handlingUnitId, up.code, up.rackBarcode)
        return true
    }

    fun back(onExit: () -> Unit) {
        // An open box is closed first, without the exit guard.
        if (state.value.openBoxId != null) { closeBox(); return }
        guardedExit(warnRoute = true) {
            if (!backOneLevel()) onExit()
        }
    }

    fun closeBox() {
        state.value = state.value.copy(
            outcome = null,
            scannedBoxId = null,
            openBoxId = null,
        )
    }

    fun openCrumb(crumb: Crumb) {
        // The pallet crumb only closes the open box.
        if (crumb.kind == Crumb.Kind.Pallet) { closeBox(); return }
        guardedExit(warnRoute = true) {
            // A rack crumb matches stack entries stored under its bare code or its R-prefixed
            // code.
            val codes = listOf(crumb.code,
                if (crumb.kind == Crumb.Kind.Rack) "R${crumb.code}" else crumb.code)
            val idx = drillStack.indexOfLast { it.code in codes }
            if (idx >= 0) {
                // Trims the stack so the matching entry is on top, then pops and reads it: with
                // [A, B, C] and a crumb matching B, C is dropped and B is read.
                while (drillStack.size > idx + 1) drillStack.removeLast()
                backOneLevel()
            } else {
                drillStack.clear()
                // Navigation by crumb is not a physical scan.
                here.scanned = false
                // Racks are read by their prefixed code as the rack barcode.
                if (crumb.kind == Crumb.Kind.Rack) {
                    val raw = "R${crumb.code}"
                    read(locId = null, huId = null, code = raw, rackBarcode = "DENCO:$raw")
                } else if (state.value.rootLocationId != null)
                    // Without a root location id the crumb is handled as a manual place scan.
                    read(state.value.rootLocationId, null, crumb.code)
                else proceedPlaceScan("DENCO:${crumb.code}", true)
            }
        }
    }

    // The first attempt to leave with unsaved picks or open route boxes only
    // warns; a repeat within two seconds goes through.
    private fun guardedExit(warnRoute: Boolean = true, action: () -> Unit) {
        val s = state.value
        // Unsaved picks are only checked while no write is running.
        val unsaved = if (s.writingId == null) s.provenOpen.firstOrNull() else null
        // The route warning is considered only when there are no unsaved picks.
        val route: List<PlaceNodeDto> =
            if (unsaved == null && warnRoute) remainingBoxRoute(s) else emptyList()
        if (unsaved != null || route.isNotEmpty()) {
            val now = System.currentTimeMillis()
            // First attempt at t=10000 sets the deadline to 12000 and only warns; a repeat at
            // 11500 passes, one at 12500 warns again.
            if (now > exitConfirmDeadlineMs) {
                exitConfirmDeadlineMs = now + 2000L
                state.value = if (unsaved != null) {
                    val entered = s.pickedOf(unsaved)
                    // Without a demand on the row, the remaining count falls back to the entered
                    // count.
                    val remaining = s.rowOf(unsaved)?.demand?.qtyRequired ?: entered
                    s.copy(
                        outcome = Outcome(
                            context.getString(R.string.pick_place_back_unsaved, entered, remaining),
                            context.getString(R.string.pick_place_back_unsaved_detail, entered),
                            Outcome.Level.Warn,
                        ),
                    )
                } else s.copy(leaveWarning = route)
                return
            }
        }
        // Cleared before the action so the next exit is guarded afresh.
        exitConfirmDeadlineMs = 0L
        state.value = state.value.copy(leaveWarning = null)
        action()
    }

    // Route boxes that are not yet fully closed.
    private fun remainingBoxRoute(s: UiState): List<PlaceNodeDto> =
        s.boxRoute().filterNot { it.isFullyClosed(s) }

    // Zero means no pending confirmation, since any current time exceeds it.
    private var exitConfirmDeadlineMs = 0L

    fun stayOnPallet() {
        // Dropping the deadline makes the next exit attempt warn again.
        exitConfirmDeadlineMs = 0L
        state.value = state.value.copy(leaveWarning = null)
    }

    fun viewCart(cartCode: String) {
        readJob?.cancel()
        // A cart view starts a new navigation, so parent levels are forgotten.
        drillStack.clear()
        state.value = state.value.copy(loading = true, outcome = null, confirmOpen = false)
        readJob = scope.launch {
            val r = repository.placeContents(cartCode = cartCode)
            when {
                r is WmsResult.PlaceContentsLoaded -> applyPlace(r, cartCode)
                // Cart failures pass false, so the screen ends up not loaded.
                r is WmsResult.NotFound -> readFailed(false,
                    context.getString(R.string.pick_cart_unknown, cartCode),
                    context.getString(R.string.pick_cart_unknown_detail))
                else -> readFailed(false,
                    context.getString(R.string.rz_load_failed),
                    context.getString(R.string.pcard_err_retry))
            }
        }
    }

    private fun readFailed(wasLoaded: Boolean, title: String, detail: String) {
        // Previous rows and tree stay; only loading, loaded and the refusal outcome change.
        state.value = state.value.copy(
            loading = false,
            loaded = wasLoaded,
            outcome = Outcome(title, detail, Outcome.Level.Refuse),
        )
        // Every read failure emits ERROR feedback.
        feedback.tryEmit(ScanOutcome.ERROR)
    }

    fun onPlaceScan(code: String, manual: Boolean = false) {
        // A box barcode found in the open place's tree selects that box.
        if (classifyScan(code) == ScanClass.HANDLING_UNIT) {
            // A box barcode found in the current tree selects the box locally, with no request and
            // no exit guard; a manual entry does not mark the label as scanned.
            state.value.tree?.let { tree ->
                tree.findBoxByBarcode(code)?.let { selectActiveBox(it, !manual); return }
            }
        }
        // Pallet and box scans leave without the route warning.
        val isCode = classifyScan(code) != ScanClass.HANDLING_UNIT
        // Box barcodes skip the route warning but are still held back by unsaved picks.
        guardedExit(warnRoute = isCode) { proceedPlaceScan(code, manual) }
    }

    internal fun selectActiveBox(box: PlaceNodeDto, scanned: Boolean) {
        // The box label is recorded only for a physical scan, and the box becomes active, scanned
        // and open together.
        state.value = state.value.copy(
            activeBoxId = box.id,
            scannedBoxId = box.id,
            boxLabelScanned = if (scanned) (state.value.boxLabelScanned + box.id) else state.value.boxLabelScanned,
            openBoxId = box.id,
        )
        feedback.tryEmit(ScanOutcome.ACCEPTED)
    }

    fun advanceActiveBox(boxId: String) {
        // Re-activating the same box keeps its scanned mark.
        if (state.value.activeBoxId == boxId) return
        // The scanned mark is cleared, and an open box view follows the new active box.
        state.value = state.value.copy(
            activeBoxId = boxId,
            scannedBoxId = null,
            openBoxId = if (state.value.openBoxId != null) boxId else null,
        )
    }

    private fun proceedPlaceScan(code: String, manual: Boolean) {
        readJob?.cancel()
        drillStack.clear()
        // Only a physical scan marks the place as scanned.
        here.scanned = !manual
        // Strips the prefix written in upper case or in lower case.
        val codeKey = code.removePrefix("DENCO:").removePrefix("DENCO:".lowercase())
        state.value = state.value.copy(loading = true, outcome = null)
        readJob = scope.launch {
            if (classifyScan(code) != ScanClass.HANDLING_UNIT) {
                // A node barcode is read directly, without resolving it first.
                if (isNodeBarcode(codeKey)) {
                    state.value = state.value.copy(placeCode = codeKey, isContainer = false, containerCell = null)
                    read(null, null, codeKey, code)
                    return@launch
                }
                when (val r = repository.resolveLocationByBarcode(code)) {
                    is WmsResult.LocationResolved ->
                        r.location.code.let { loc ->
                            val placeId = r.location.id
                            state.value = state.value.copy(
                                placeCode = loc ?: r.location.barcode ?: codeKey,
                                isContainer = false,
                                containerCell = null,
                            )
                            // The location is then read by its resolved id, shown by code, else
                            // barcode, else the stripped scan.
                            read(placeId, null, loc ?: r.location.barcode ?: codeKey)
                        }
                    else -> resolveFailed(r, codeKey)
                }
                return@launch
            }
            when (val r = repository.handlingUnitByCode(code)) {
                is WmsResult.HandlingUnitLoaded -> {
                    state.value = state.value.copy(placeCode = r.unit.code, isContainer = true,
                        containerCell = r.unit.locationCode)
                    // A unit inside another opens its parent with the unit active; if the parent's
                    // tree lacks it, read falls back to reading the unit alone.
                    r.unit.parentId?.let { parent ->
                        // A unit inside another one opens its parent with the unit active.
                        read(null, parent, r.unit.code, activateBoxId = r.unit.id)
                    } ?: read(null, r.unit.id, r.unit.code)
                }
                else -> resolveFailed(r, codeKey)
            }
        }
    }

    private fun notHere(code: String) = readFailed(
        state.value.loaded,
        context.getString(R.string.pcard_err_wrong_place),
        context.getString(R.string.pcard_err_wrong_place_hint,
            dotted(state.value.placeCode)))

    // Only a not-found result means "wrong place"; other failures ask for a repeat.
    private fun resolveFailed(r: WmsResult, code: String) = when (r) {
        is WmsResult.NotFound -> notHere(code)
        is WmsResult.Denied -> readFailed(state.value.loaded,
            context.getString(R.string.pick_place_no_access), deniedDetail)
        else -> readFailed(state.value.loaded,
            context.getString(R.string.pick_place_ask_place_failed),
            context.getString(R.string.pick_place_repeat_scan))
    }
}
