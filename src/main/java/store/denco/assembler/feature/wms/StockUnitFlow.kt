/*
 * Extension functions of WmsStockViewModel for the handling unit in hand. acceptUnit and
 * restoreHeldUnit read a unit by code from the repository. closeHeldUnit and placeHeldUnit clear
 * the hands, and moveUnit looks up a unit and places it in one go. Both placing paths write
 * through writePlacement, which dispatches a PlaceUnitOp via the outbox; a queued result counts as
 * done but gives WARN feedback and a Queued notice. Failures go to refuse or refusePlacement.
 */
package store.denco.assembler.feature.wms

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.core.asMessage
import store.denco.assembler.data.error.OperatorError
import store.denco.assembler.data.outbox.PlaceUnitOp
import store.denco.assembler.data.outbox.dispatch
import store.denco.assembler.data.outbox.isQueued
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.wms.HuPlaceRequest
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.placeHandlingUnit
import store.denco.assembler.feature.wms.stock.ScanNotice
import store.denco.assembler.feature.wms.stock.StockCommit
import store.denco.assembler.feature.wms.stock.StockScanState

/**
 * The unit in hand: reading a scanned unit, placing it at a location, moving a unit and
 * letting it go. Placements and moves go through the outbox, so a lost connection queues them.
 */

/** Resolves a scanned unit and holds it; another unit starts its counters from zero. */
internal fun WmsStockViewModel.acceptUnit(code: String, next: StockScanState, retarget: Boolean = false) {
    // busy() runs before the launch, and the success path sets loading back to false in its own
    // update.
    busy()
    viewModelScope.launch {
        when (val r = repository.handlingUnitByCode(code)) {
            is WmsResult.HandlingUnitLoaded -> {
                // This comparison decides whether the counters survive. Rescanning the held unit
                // keeps unitPositions and unitQuantity, so 3 positions stay 3. A different unit
                // starts both at 0.
                val same = _uiState.value.unit?.id == r.unit.id
                update {
                    it.copy(
                        loading = false,
                        scan = next,
                        unit = r.unit,
                        unitPositions = if (same) it.unitPositions else 0,
                        unitQuantity = if (same) it.unitQuantity else 0,
                    )
                }
                // With retarget set, feedback is WARN instead of ACCEPTED, so a switch of unit
                // sounds different from a first scan.
                _feedback.tryEmit(if (retarget) ScanOutcome.WARN else ScanOutcome.ACCEPTED)
            }
            is WmsResult.NotFound -> refuse(context.getString(R.string.wms_stock_unit_not_found), code)
            else -> refuse(r.asMessage(context, unitReadFailed()))
        }
    }
}

/** After a restore only the unit's code is known: reads the unit again. */
internal fun WmsStockViewModel.restoreHeldUnit() {
    val code = _uiState.value.scan.unitCode ?: return
    viewModelScope.launch {
        // A failed read is dropped silently: the code stays held and unit stays null.
        val unit = (repository.handlingUnitByCode(code) as? WmsResult.HandlingUnitLoaded)?.unit ?: return@launch
        // The result is applied only if the same code is still held and no unit was set in the
        // meantime. This way a late reply cannot overwrite a newer scan or undo a close.
        _uiState.update { if (it.scan.unitCode == code && it.unit == null) it.copy(unit = unit) else it }
    }
}

/** Lets go of the unit in hand; the next unit is scanned afresh. */
internal fun WmsStockViewModel.closeHeldUnit() {
    // Cancels a pending timer started by moveUnit, so it cannot fire after the unit has been let
    // go.
    advanceJob?.cancel()
    update {
        it.copy(
            scan = it.scan.copy(unitCode = null),
            unit = null,
            placingUnit = false,
            unitPositions = 0,
            unitQuantity = 0,
            error = null,
            errorHint = null,
        )
    }
}

/** Places the unit in hand at the scanned location; the hands are then empty. */
internal fun WmsStockViewModel.placeHeldUnit(locationCode: String) {
    val unit = _uiState.value.unit ?: return
    busy()
    viewModelScope.launch {
        val result = writePlacement(unit.id, locationCode)
        // A queued write is treated like a placed one and clears the hands; every other result is
        // refused and the held unit stays.
        if (result !is WmsResult.UnitPlaced && !result.isQueued) {
            refusePlacement(result, locationCode)
            return@launch
        }
        update {
            it.copy(
                loading = false,
                scan = it.scan.copy(unitCode = null, skuCode = null),
                sku = null,
                unit = null,
                placingUnit = false,
                unitPositions = 0,
                unitQuantity = 0,
                outcome = placedNotice(context.getString(R.string.wms_place_ok, unit.code, locationCode), result),
            )
        }
        // WARN marks a write that is only queued; APPLIED marks one the server accepted.
        _feedback.tryEmit(if (result.isQueued) ScanOutcome.WARN else ScanOutcome.APPLIED)
    }
}

/** Moves a unit to a location: shows the moved unit and returns to scanning after a pause. */
internal fun WmsStockViewModel.moveUnit(commit: StockCommit.MoveUnit, next: StockScanState) {
    busy()
    viewModelScope.launch {
        // The scanned unit code is first resolved to an id. return@launch refuse(...) ends the
        // coroutine with that refusal.
        val unitId = when (val r = repository.handlingUnitByCode(commit.unitCode)) {
            is WmsResult.HandlingUnitLoaded -> r.unit.id
            is WmsResult.NotFound -> return@launch refuse(context.getString(R.string.wms_stock_unit_not_found), commit.unitCode)
            else -> return@launch refuse(r.asMessage(context, unitReadFailed()))
        }
        val result = writePlacement(unitId, commit.locationCode)
        if (result !is WmsResult.UnitPlaced && !result.isQueued) {
            refusePlacement(result, commit.locationCode)
            return@launch
        }
        // Unlike placeHeldUnit, a move goes to Step.Done, and its scan state comes from next
        // rather than being cleared field by field.
        update(WmsStockViewModel.Step.Done) {
            it.copy(
                loading = false,
                scan = next,
                unit = null,
                movedUnit = commit,
                outcome = placedNotice(context.getString(R.string.wms_stock_unit_moved_title), result),
            )
        }
        _feedback.tryEmit(if (result.isQueued) ScanOutcome.WARN else ScanOutcome.APPLIED)
        // Only the latest move keeps a timer. After ADVANCE_DELAY_MS it calls update with no step
        // and an unchanged state.
        advanceJob?.cancel()
        advanceJob = viewModelScope.launch {
            delay(WmsStockViewModel.ADVANCE_DELAY_MS)
            update { it }
        }
    }
}

/**
 * One HuPlaceRequest is built, and the outbox gets the op plus a label of the arrow text and the
 * location. The lambda receives the outbox key and passes it on to placeHandlingUnit.
 */
private suspend fun WmsStockViewModel.writePlacement(unitId: String, locationCode: String): WmsResult {
    val request = HuPlaceRequest(locationBarcode = locationCode)
    return outbox.dispatch(
        PlaceUnitOp(unitId, request),
        context.getString(R.string.wms_stock_unit_arrow_location) + " " + locationCode,
    ) { key -> repository.placeHandlingUnit(unitId, request, key) }
}

private fun WmsStockViewModel.refusePlacement(result: WmsResult, locationCode: String) {
    // NotFound here refers to the location, not the unit, so the location message is shown with
    // the scanned code.
    if (result is WmsResult.NotFound) {
        refuse(context.getString(R.string.wms_stock_location_not_found_for_placement), locationCode)
    } else {
        refuse(
            result.asMessage(
                context,
                OperatorError(
                    context.getString(R.string.wms_stock_place_unit_failed_title),
                    context.getString(R.string.stocktake_write_retry),
                ),
            ),
        )
    }
}

/**
 * The Queued or Applied kind and its detail text follow the same isQueued check that picks the
 * feedback.
 */
private fun WmsStockViewModel.placedNotice(text: String, result: WmsResult): ScanNotice =
    if (result.isQueued) {
        ScanNotice(text, context.getString(R.string.wms_stock_commit_outcome_queued_detail), ScanNotice.Kind.Queued)
    } else {
        ScanNotice(text, context.getString(R.string.wms_stock_move_unit_recorded_detail), ScanNotice.Kind.Applied)
    }

private fun WmsStockViewModel.unitReadFailed() = OperatorError(
    context.getString(R.string.wms_stock_read_unit_failed_title),
    context.getString(R.string.wms_stock_hint_rescan_box_retry),
)
