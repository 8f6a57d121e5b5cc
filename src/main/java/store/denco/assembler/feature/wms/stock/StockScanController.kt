package store.denco.assembler.feature.wms.stock

import android.content.Context
import store.denco.assembler.data.scan.ScanClass
import store.denco.assembler.data.scan.ScanOrigin
import store.denco.assembler.data.scan.ScanVerdict
import store.denco.assembler.data.scan.normalizeScan
import store.denco.assembler.data.scan.routeScan

/** Window within which an identical commit is flagged as a suspected duplicate. */
private const val DUPLICATE_WINDOW_MS = 3_000L

/**
 * Routes one scanned code through the current mode. Ignored and refused verdicts pass straight
 * through; a passed code goes by its class: a HANDLING_UNIT fills the unit, a LOCATION fills the
 * location, anything else is taken as a SKU. [origin] records how the commit was entered;
 * [nowMillis] is injectable so the duplicate window is testable without a clock.
 */
fun route(
    state: StockScanState,
    code: String,
    origin: ScanOrigin,
    context: Context,
    nowMillis: Long = System.currentTimeMillis(),
): StockOutcome =
    when (val verdict = routeScan(code, context)) {
        ScanVerdict.Ignored -> StockOutcome.Ignored
        is ScanVerdict.Refused -> StockOutcome.Refused(verdict.error)
        is ScanVerdict.Passed ->
            when (verdict.kind) {
                // Only HANDLING_UNIT and LOCATION are special. Every other passed class is treated
                // as a SKU.
                ScanClass.HANDLING_UNIT -> routeUnit(state, verdict.code, origin, nowMillis)
                ScanClass.LOCATION -> routeLocation(state, verdict.code, origin, nowMillis)
                else -> routeSku(state, verdict.code, origin, nowMillis)
            }
    }

/**
 * Routes an already-known location through the controller after normalising it, binding it
 * exactly as a scanned location would.
 */
fun routeKnownLocation(
    state: StockScanState,
    code: String,
    origin: ScanOrigin,
    nowMillis: Long = System.currentTimeMillis(),
): StockOutcome = routeLocation(state, normalizeScan(code), origin, nowMillis)

private fun routeUnit(
    state: StockScanState,
    code: String,
    origin: ScanOrigin,
    nowMillis: Long,
): StockOutcome =
    when (state.mode) {
        PlacementMode.MOVE_UNIT -> {
            // The unit is replaced in place. If a target location is already bound, the move fires
            // immediately.
            val next = state.copy(unitCode = code)
            moveIfReady(next, origin, nowMillis)
                ?: StockOutcome.AcceptedUnit(code, next, retarget = otherUnit(state, code, PlacementMode.MOVE_UNIT))
        }
        PlacementMode.SHELF, PlacementMode.CONTAINER -> {
            // Retarget is judged against the pre-switch state. A unit scanned in SHELF mode
            // switches to CONTAINER and never reports a retarget, because the old mode was not
            // CONTAINER.
            val next = state.withMode(PlacementMode.CONTAINER).copy(unitCode = code)
            placeIfReady(next, origin, nowMillis)
                ?: StockOutcome.AcceptedUnit(code, next, retarget = otherUnit(state, code, PlacementMode.CONTAINER))
        }
    }

private fun routeLocation(
    state: StockScanState,
    code: String,
    origin: ScanOrigin,
    nowMillis: Long,
): StockOutcome =
    when (state.mode) {
        PlacementMode.MOVE_UNIT -> {
            // A later location overwrites the target. The move fires as soon as a unit is also
            // present.
            val next = state.copy(locationCode = code)
            moveIfReady(next, origin, nowMillis) ?: StockOutcome.AcceptedLocation(code, next)
        }
        PlacementMode.SHELF, PlacementMode.CONTAINER -> {
            // Retarget is judged against the original state. It is reported only when already in
            // SHELF with no SKU staged and an open cell at another location.
            val next = state.withMode(PlacementMode.SHELF).copy(locationCode = code).let { s ->
                // A different location abandons the open cell along with its SKU.
                if (s.openCell?.locationCode == code) s else s.copy(openCell = null)
            }
            placeIfReady(next, origin, nowMillis)
                ?: StockOutcome.AcceptedLocation(
                    code,
                    next,
                    retarget = state.mode == PlacementMode.SHELF &&
                        state.skuCode == null &&
                        state.openCell != null &&
                        state.openCell.locationCode != code,
                )
        }
    }

private fun routeSku(
    state: StockScanState,
    code: String,
    origin: ScanOrigin,
    nowMillis: Long,
): StockOutcome {
    // A SKU in MOVE_UNIT switches to CONTAINER over a live unit, otherwise to SHELF.
    val afterSwitch =
        if (state.mode == PlacementMode.MOVE_UNIT) {
            // The choice reads unitCode before the mode switch, so a unit parked for a move is
            // reused as the container.
            state.withMode(if (state.unitCode != null) PlacementMode.CONTAINER else PlacementMode.SHELF)
        } else {
            state
        }
    val cell = afterSwitch.openCell
    // Live cell: the open SKU takes the cell's location; a different SKU closes the cell.
    val next =
        when {
            // With no open cell, the SKU is staged against whatever location or unit is already
            // set.
            cell == null -> afterSwitch.copy(skuCode = code)
            // Rescanning the cell's SKU restores the cell's location, replacing any location bound
            // since.
            cell.skuCode == code -> afterSwitch.copy(skuCode = code, locationCode = cell.locationCode)
            else -> afterSwitch.copy(skuCode = code, openCell = null)
        }
    // A typed cycle defers the commit to commitTyped.
    if (afterSwitch.quantityMode == QuantityMode.TYPED) return StockOutcome.AcceptedSku(code, next)
    return placeIfReady(next, origin, nowMillis) ?: StockOutcome.AcceptedSku(code, next)
}

/** True when a different code would re-target a unit already parked in this mode. */
private fun otherUnit(state: StockScanState, code: String, sameMode: PlacementMode): Boolean =
    state.mode == sameMode && state.unitCode != null && state.unitCode != code

/**
 * Commits a typed cycle's staged line against its source unit (CONTAINER) or location (SHELF).
 * Null when no SKU is staged, the source is missing, or the mode is MOVE_UNIT.
 */
fun commitTyped(
    state: StockScanState,
    origin: ScanOrigin,
    nowMillis: Long = System.currentTimeMillis(),
): StockOutcome? {
    // Only the missing SKU is checked here. A missing source or MOVE_UNIT mode falls through to
    // placeIfReady's own nulls, and forceCommit lifts only the typed CONTAINER hold.
    state.skuCode ?: return null
    return placeIfReady(state, origin, nowMillis, forceCommit = true)
}

/**
 * Fires a placement commit once a SKU and the mode's source are present: a location in SHELF,
 * a handling unit in CONTAINER. MOVE_UNIT never places.
 */
private fun placeIfReady(
    state: StockScanState,
    origin: ScanOrigin,
    nowMillis: Long,
    forceCommit: Boolean = false,
): StockOutcome? {
    val skuCode = state.skuCode ?: return null
    val (handlingUnitCode, locationCode) =
        when (state.mode) {
            // Exactly one side of the pair is set: SHELF places onto a location with no unit, and
            // CONTAINER places into a unit with no location.
            PlacementMode.SHELF -> null to (state.locationCode ?: return null)
            PlacementMode.CONTAINER -> (state.unitCode ?: return null) to null
            PlacementMode.MOVE_UNIT -> return null
        }
    // Typed CONTAINER holds the staged line until commitTyped forces it.
    if (!forceCommit && state.quantityMode == QuantityMode.TYPED && state.mode == PlacementMode.CONTAINER) return null
    val quantity = state.quantity()
    // Duplicate detection uses a strict less-than: with the last commit at 10_000 ms, a repeat at
    // 12_999 is flagged and one at 13_000 is not.
    return StockOutcome.CommitReady(
        commit = StockCommit.Place(skuCode, locationCode, handlingUnitCode, quantity, origin),
        state = state.afterCommit(StockCommit.Place(skuCode, locationCode, handlingUnitCode, quantity, origin), nowMillis),
        suspectedDuplicate = StockCommit.Place(skuCode, locationCode, handlingUnitCode, quantity, origin) == state.lastCommit &&
            nowMillis - state.lastCommitAtMillis < DUPLICATE_WINDOW_MS,
    )
}

/** Fires a move once both the unit and the target location are present. */
private fun moveIfReady(
    state: StockScanState,
    origin: ScanOrigin,
    nowMillis: Long,
): StockOutcome? {
    val handlingUnitCode = state.unitCode ?: return null
    val toLocation = state.locationCode ?: return null
    val move = StockCommit.MoveUnit(handlingUnitCode, toLocation, origin)
    return StockOutcome.CommitReady(
        commit = move,
        state = state.afterCommit(move, nowMillis),
        suspectedDuplicate = move == state.lastCommit && nowMillis - state.lastCommitAtMillis < DUPLICATE_WINDOW_MS,
    )
}
