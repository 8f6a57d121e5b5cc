package store.denco.assembler.feature.wms

import android.content.Context
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.update
import store.denco.assembler.R
import store.denco.assembler.core.asMessage
import store.denco.assembler.data.error.OperatorError
import store.denco.assembler.data.scan.ScanClass
import store.denco.assembler.data.scan.classifyScan
import store.denco.assembler.data.scan.normalizeScan
import store.denco.assembler.data.scan.ScanOrigin
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.feature.wms.WmsStockViewModel.Step
import store.denco.assembler.feature.wms.stock.PlacementMode
import store.denco.assembler.feature.wms.stock.QuantityMode
import store.denco.assembler.feature.wms.stock.ScanNotice
import store.denco.assembler.feature.wms.stock.StockCommit
import store.denco.assembler.feature.wms.stock.StockOutcome
import store.denco.assembler.feature.wms.stock.StockScanState
import store.denco.assembler.feature.wms.stock.identityOf
import store.denco.assembler.feature.wms.stock.quantity
import store.denco.assembler.feature.wms.stock.withMode
import store.denco.assembler.feature.wms.stock.route
import store.denco.assembler.feature.wms.stock.routeKnownLocation

/**
 * The scanner/submitted-text entry point.
 *
 * Refuses scans while no owner is picked, while a dialog is open or while
 * a write is in flight. A handling unit scanned with a unit in hand is
 * refused, and a location scanned with a unit in hand in container mode
 * places that unit. Everything else goes to [route] and its verdict is
 * applied by [dispatch].
 */
fun WmsStockViewModel.handleCode(code: String, origin: ScanOrigin) {
    val current = _uiState.value
    if (current.ownerLabel == null) {
        refuse(context.getString(R.string.wms_stock_pick_owner_first))
        return
    }
    if (current.undoTarget != null || current.bindTarget != null) {
        refuse(context.getString(R.string.wms_stock_close_dialog_first))
        return
    }
    if (current.loading) {
        refuse(context.getString(R.string.wms_stock_write_in_progress))
        return
    }
    // The refusals above come first, so a refused scan leaves the mode picker open and any
    // self-advance running.
    if (current.modePicker) {
        closeModePicker()
    }
    // Any in-flight self-advance belongs to the previous scan.
    advanceJob?.cancel()
    // With a unit in hand a unit code is refused: the unit needs a location.
    if (current.placingUnit &&
        current.unit != null &&
        classifyScan(code) == ScanClass.HANDLING_UNIT
    ) {
        refuse(
            context.getString(
                R.string.wms_stock_unit_in_hand_need_location,
                normalizeScan(code),
                current.unit.code,
            ),
        )
        return
    }
    // In container mode a location read while a unit is held places that unit.
    if (current.scan.mode == PlacementMode.CONTAINER &&
        current.unit != null &&
        classifyScan(code) == ScanClass.LOCATION
    ) {
        // This goes straight to placing the unit and never reaches route.
        placeHeldUnit(normalizeScan(code))
        return
    }
    dispatch(route(current.scan, code, origin, context), origin)
}

/**
 * Applies a routing verdict — shared by [handleCode] and [skuNotFound].
 * The scan origin is passed on to the SKU lookup.
 */
fun WmsStockViewModel.dispatch(verdict: StockOutcome, origin: ScanOrigin) {
    // This runs before the notice updates below: it compares against the scan mode still in the UI
    // state, resets that state on a change, and its notice replaces the verdict's own.
    val switchNotice = applyModeSwitch(verdict)
    when (verdict) {
        is StockOutcome.Ignored -> {}
        is StockOutcome.Refused -> {
            // A refused verdict has no acceptance notice, so the notice is the switch notice or is
            // cleared before the refusal is shown.
            _uiState.update { it.copy(outcome = switchNotice ?: verdict.accepted(context)) }
            refuse(verdict.error.what, verdict.error.next)
        }
        is StockOutcome.AcceptedUnit -> {
            _uiState.update { it.copy(outcome = switchNotice ?: verdict.accepted(context)) }
            acceptUnit(verdict.code, verdict.state, verdict.retarget)
        }
        is StockOutcome.AcceptedLocation -> {
            _uiState.update { it.copy(outcome = switchNotice ?: verdict.accepted(context)) }
            acceptLocation(verdict.code, verdict.state, verdict.retarget)
        }
        is StockOutcome.AcceptedSku -> {
            _uiState.update { it.copy(outcome = switchNotice ?: verdict.accepted(context)) }
            // The switch notice is passed on so that the SKU lookup, when it resolves, keeps the
            // mode announcement instead of writing its own notice over it.
            acceptSku(verdict.code, verdict.state, origin, switchNotice)
        }
        is StockOutcome.CommitReady -> {
            _uiState.update { it.copy(outcome = switchNotice ?: verdict.accepted(context)) }
            commit(verdict.commit, verdict.state, verdict.suspectedDuplicate)
        }
    }
}

/**
 * The scan state a verdict carries, or null for verdicts without one.
 */
private val StockOutcome.scanState: StockScanState?
    get() = when (this) {
        is StockOutcome.AcceptedLocation -> state
        is StockOutcome.AcceptedUnit -> state
        is StockOutcome.CommitReady -> state
        is StockOutcome.AcceptedSku -> state
        else -> null
    }

/**
 * Follows a mode change carried by the verdict: resets the UI state for
 * the new mode and returns a notice announcing it. Returns null when the
 * mode didn't change; a switch to MOVE_UNIT gives no notice and no reset.
 */
fun WmsStockViewModel.applyModeSwitch(verdict: StockOutcome): ScanNotice? {
    val before = _uiState.value.scan
    // Refused and ignored verdicts carry no scan state, so they never switch mode.
    val state = verdict.scanState ?: return null
    if (state.mode == before.mode) {
        return null
    }
    val after = state.mode
    val announcement = when (after) {
        PlacementMode.CONTAINER -> {
            if (before.mode == PlacementMode.MOVE_UNIT && before.unitCode != null) {
                // Coming from a unit move with a unit in hand: the SKU goes into that unit.
                context.getString(
                    R.string.wms_stock_sku_into_held_unit,
                    state.skuCode ?: (verdict as? StockOutcome.CommitReady)?.commit?.let { (it as? StockCommit.Place)?.skuCode } ?: "",
                    before.unitCode,
                )
            } else {
                context.getString(R.string.wms_stock_switched_to_unit, state.unitCode ?: "")
            }
        }
        PlacementMode.SHELF ->
            state.locationCode?.let { context.getString(R.string.wms_stock_switched_to_shelf, it) }
                ?: context.getString(R.string.wms_stock_switched_to_shelf_empty_hands)
        // Returning here skips afterMode, so a switch into unit moves keeps the SKU, stock and
        // held unit as they are.
        PlacementMode.MOVE_UNIT -> return null
    }
    _uiState.update { it.afterMode(state.mode) }
    return ScanNotice(announcement, kind = ScanNotice.Kind.Accepted)
}

/**
 * A verdict's acceptance notice: accepted SKUs, locations and units are
 * confirmed, and a location or unit that replaces the current target is
 * announced as a target change. Other verdicts have none.
 */
fun StockOutcome.accepted(context: Context): ScanNotice? = when (this) {
    is StockOutcome.AcceptedSku -> ScanNotice(
        context.getString(R.string.wms_stock_accepted_sku, code),
        kind = ScanNotice.Kind.Accepted,
    )
    is StockOutcome.AcceptedLocation -> if (retarget) {
        targetChanged(context, code)
    } else {
        ScanNotice(context.getString(R.string.wms_stock_accepted_location, code), kind = ScanNotice.Kind.Accepted)
    }
    is StockOutcome.AcceptedUnit -> if (retarget) {
        targetChanged(context, code)
    } else {
        ScanNotice(context.getString(R.string.wms_stock_accepted_unit, code), kind = ScanNotice.Kind.Accepted)
    }
    is StockOutcome.Refused, is StockOutcome.CommitReady, is StockOutcome.Ignored -> null
}

private fun targetChanged(context: Context, code: String): ScanNotice = ScanNotice(
    context.getString(R.string.wms_stock_target_changed, code),
    kind = ScanNotice.Kind.Warn,
)

/**
 * Resolves a scanned location and makes it the current one. If a SKU is
 * selected its stock is reloaded, flagging a change of warehouse.
 */
fun WmsStockViewModel.acceptLocation(
    code: String,
    next: StockScanState,
    retarget: Boolean = false,
) {
    // This is called before the launch, so it takes effect before this function returns and before
    // the lookup starts.
    busy()
    viewModelScope.launch {
        val r = resolveLocation(code)
        if (r is WmsResult.LocationResolved) {
            // This must be read before the update below replaces the location.
            val target = _uiState.value.location
            val previous = target?.warehouseId
            // With no current location the previous id is null, so a first location counts as a
            // warehouse change unless its own warehouse id is null.
            val sameWarehouse = previous == r.location.warehouseId
            update {
                it.copy(
                    loading = false,
                    scan = next,
                    location = r.location,
                    stock = null,
                )
            }
            // A retarget plays the warning tone.
            _feedback.tryEmit(if (retarget) ScanOutcome.WARN else ScanOutcome.ACCEPTED)
            // The SKU is read after the update, and the stock was cleared there, so the selected
            // SKU's stock is always reloaded for the new location.
            _uiState.value.sku?.let { loadStock(it, !sameWarehouse) }
        } else if (r is WmsResult.NotFound) {
            refuse(context.getString(R.string.wms_stock_location_not_found, code))
        } else {
            refuse(
                r.asMessage(
                    context,
                    OperatorError(
                        context.getString(R.string.wms_putaway_read_bin_what),
                        context.getString(R.string.stocktake_scan_cell_retry),
                    ),
                ),
            )
        }
    }
}

/**
 * Resolves a scanned SKU. A hit becomes the selected SKU and its stock is
 * loaded; a miss is checked as a location by [skuNotFound].
 */
fun WmsStockViewModel.acceptSku(
    code: String,
    next: StockScanState,
    origin: ScanOrigin,
    notice: ScanNotice? = null,
) {
    busy()
    viewModelScope.launch {
        val r = resolveSku(code)
        if (r is WmsResult.SkuResolved) {
            // A notice passed in, such as a mode-switch announcement, takes precedence over this
            // one.
            val v = identityOf(r.sku.skuCode, r.sku.name, r.sku.variantToken, r.sku.baseArticle)
            val parsedNotice = ScanNotice(
                context.getString(R.string.wms_stock_accepted_sku, v.variant),
                kind = ScanNotice.Kind.Accepted,
            )
            update {
                // A new SKU drops everything derived from the previous one, including a pending
                // undo and a remembered not-found code.
                it.copy(
                    loading = false,
                    scan = next,
                    sku = r.sku,
                    outcome = notice ?: parsedNotice,
                    movedUnit = null,
                    stock = null,
                    undoTarget = null,
                    pendingBarcode = null,
                )
            }
            _feedback.tryEmit(ScanOutcome.ACCEPTED)
            loadStock(r.sku)
        } else if (r is WmsResult.NotFound) {
            // Loading is not cleared here. skuNotFound clears it when the location read also
            // misses, and a location hit starts a new lookup through dispatch.
            skuNotFound(code, origin)
        } else {
            refuse(
                r.asMessage(
                    context,
                    OperatorError(
                        context.getString(R.string.stocktake_sku_read_failed),
                        context.getString(R.string.stocktake_sku_retry),
                    ),
                ),
            )
        }
    }
}

/**
 * A code that matched no SKU gets one extra read as a location. A known
 * location is routed like a scanned one; otherwise the code is remembered
 * as not found and the scan is refused.
 */
suspend fun WmsStockViewModel.skuNotFound(code: String, origin: ScanOrigin) {
    val located = resolveLocation(code)
    if (located is WmsResult.LocationResolved) {
        // The code is routed against the scan state current after the failed SKU read, not the
        // state the scan began with.
        dispatch(routeKnownLocation(_uiState.value.scan, code, origin), origin)
        return
    }

    // notFoundCode stays set until a later SKU hit or afterBackToScan clears it.
    _uiState.update {
        it.copy(
            loading = false,
            pendingBarcode = code,
        )
    }
    refuse(context.getString(R.string.wms_stock_sku_not_found_by_barcode, code))
}

// --- ui-state computations ------------------------------------------------

/**
 * The step the screen shows for this state.
 */
fun WmsStockViewModel.UiState.stepFor(): Step = when {
    // The branches are checked in order and the first match wins. The search step holds only while
    // the user is on it and no SKU code is set.
    ownerLabel == null -> Step.PickClient
    modePicker -> Step.PickMode
    step == Step.SearchSku && scan.skuCode == null -> Step.SearchSku
    // Unit move: the unit first, then its location.
    scan.mode == PlacementMode.MOVE_UNIT ->
        if (scan.unitCode == null) Step.ScanUnit else Step.ScanLocation
    scan.mode == PlacementMode.CONTAINER && scan.unitCode == null -> Step.ScanUnit
    // A unit being placed needs its location.
    scan.mode == PlacementMode.CONTAINER && placingUnit -> Step.ScanLocation
    scan.skuCode == null -> Step.ScanSku
    // A typed quantity is asked on the keypad step.
    scan.quantityMode == QuantityMode.TYPED -> Step.Quantity
    // In container mode, with a SKU and a quantity not typed, the next code expected is another
    // SKU for the same unit.
    scan.mode == PlacementMode.CONTAINER -> Step.ScanSku
    else -> Step.ScanLocation
}

/**
 * The state after switching to [mode]; the held unit and its counts are
 * kept only while the scan state still has a unit code.
 */
fun WmsStockViewModel.UiState.afterMode(mode: PlacementMode): WmsStockViewModel.UiState {
    val nextMode = scan.withMode(mode)
    // The held unit's counts go back to 0 together with the unit, so they never describe a unit
    // that is gone.
    val enteringEmptyContainer = nextMode.unitCode == null
    return copy(
        scan = nextMode,
        sku = null,
        movedUnit = null,
        stock = null,
        unit = if (enteringEmptyContainer) null else unit,
        placingUnit = false,
        unitPositions = if (enteringEmptyContainer) 0 else unitPositions,
        unitQuantity = if (enteringEmptyContainer) 0 else unitQuantity,
        undoTarget = null,
    )
}

/**
 * Returns to the base scan view: the SKU, its derived state, the search
 * input, open dialogs and the notice are cleared; mode and location stay.
 */
fun WmsStockViewModel.UiState.afterBackToScan(): WmsStockViewModel.UiState =
    copy(
        scan = scan.copy(skuCode = null, typedQuantity = null),
        sku = null,
        movedUnit = null,
        stock = null,
        pendingBarcode = null,
        searchQuery = "",
        searchResults = emptyList(),
        bindTarget = null,
        modePicker = false,
        undoTarget = null,
        outcome = null,
    )

/**
 * This is the quantity the scan state derives, not a field kept in the UI state.
 */
val WmsStockViewModel.UiState.quantity: Int get() = scan.quantity()

val WmsStockViewModel.UiState.hasContext: Boolean
    get() = sku != null || location != null || scan.skuCode != null

// --- persistence -------------------------------------------------------------------

fun WmsStockViewModel.persist(s: WmsStockViewModel.UiState) {
    // Only the scan state and the owner are saved. The SKU, stock, notices and dialogs start empty
    // after a restore.
    savedState.persistStock(s.scan, StockOwner(s.ownerCompanyId, s.ownerLabel))
}

fun WmsStockViewModel.restored(): WmsStockViewModel.UiState {
    val owner = savedState.restoredOwner()
    val base = WmsStockViewModel.UiState(
        scan = savedState.restoredScan(),
        ownerCompanyId = owner.companyId,
        ownerLabel = owner.label,
        // Without a restored owner, offer this user's last session owner.
        resumeOwner = if (owner.label == null) lastSession.owner(userKey()) else null,
    )
    // The step is derived from the restored fields. Since step is still its default here, the
    // search-step branch of stepFor only applies if that default is SearchSku.
    return base.copy(
        step = base.stepFor(),
    )
}
