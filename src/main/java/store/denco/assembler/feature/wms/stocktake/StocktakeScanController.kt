package store.denco.assembler.feature.wms.stocktake

import android.content.Context
import store.denco.assembler.R
import store.denco.assembler.data.error.OperatorError
import store.denco.assembler.data.scan.ScanClass
import store.denco.assembler.data.scan.ScanVerdict
import store.denco.assembler.data.scan.routeScan

/**
 * The pure stocktake router: one scan decides what happens next. Kept free of
 * the view-model and of Compose so every refusal path — handling units, lot,
 * multi-owner, a second row in one cell — is reachable from a unit test.
 *
 * It never calls the backend: a scan can only *navigate* (open a cell, open a
 * row, ask a question).
 */
fun route(state: StocktakeState, code: String, context: Context): StocktakeOutcome {
    // routeScan's Ignored and Refused results pass through unchanged, so only a Passed scan
    // reaches the stocktake rules below.
    when (val verdict = routeScan(code, context)) {
        is ScanVerdict.Ignored -> return StocktakeOutcome.Ignored
        is ScanVerdict.Refused -> return StocktakeOutcome.Refused(verdict.error)
        is ScanVerdict.Passed -> {
            // Handling units are refused outright.
            if (verdict.kind == ScanClass.HANDLING_UNIT) {
                // Handling units are checked before the kind split, so they never reach routeSku
                // as a SKU.
                val error = OperatorError(
                    what = context.getString(R.string.stocktake_refuse_handling_unit),
                    next =
                        context.getString(R.string.stocktake_refuse_handling_unit_detail, verdict.code),
                )
                return StocktakeOutcome.Refused(error)
            }
            return when (verdict.kind) {
                // Only LOCATION opens a cell; every other passed kind is looked up among the
                // cell's rows.
                ScanClass.LOCATION -> routeCell(state, cellCodeOf(verdict.code), context)
                else -> routeSku(state, verdict.code, context)
            }
        }
    }
}

/** Open a row — from the list or as the result of an ambiguous scan — or refuse it. */
fun openRow(state: StocktakeState, row: StocktakeRow, context: Context): StocktakeOutcome {
    // A locked row is refused without a new state, so the screen and any unwritten count stay as
    // they were.
    lockOf(state.rows, row)?.let {
        return StocktakeOutcome.Refused(
            when (it) {
                StocktakeLock.LOT -> OperatorError(
                    what = context.getString(R.string.stocktake_refuse_lot),
                    next = context.getString(R.string.stocktake_refuse_lot_detail),
                )
                StocktakeLock.MULTI_OWNER -> OperatorError(
                    what = context.getString(R.string.stocktake_refuse_multi_owner),
                    next = context.getString(R.string.stocktake_refuse_multi_owner_detail),
                )
            },
        )
    }
    // Prefilling entered with onHand makes the first matching scan count onHand + 1. Clearing
    // pendingLeave drops any leave warning that was waiting.
    val next = state.copy(current = row, entered = row.onHand, pendingLeave = null)
    return StocktakeOutcome.OpenItem(row, next)
}

private fun routeCell(state: StocktakeState, code: String, context: Context): StocktakeOutcome {
    // Leaving a cell with a count you have not written down. The first scan
    // warns; the same scan twice really leaves.
    if (hasUnwrittenCount(state) && code != state.cell && state.pendingLeave != code) {
        // Only a different cell warns. A third cell re-arms the warning for that cell, and the
        // message shows 0 when nothing is entered.
        return StocktakeOutcome.LeaveConfirm(
            code = code,
            notice = StocktakeMessage(
                text = context.getString(R.string.stocktake_leave_confirm, code, state.entered ?: 0),
                detail = context.getString(R.string.stocktake_scan_cell_retry),
            ),
            state = state.copy(pendingLeave = code),
        )
    }
    // A new cell drops its rows. Rescanning the same cell keeps the rows but clears current and
    // entered without a warning.
    val next = StocktakeState(cell = code, rows = if (code == state.cell) state.rows else emptyList())
    return StocktakeOutcome.Cell(code, next)
}

private fun routeSku(state: StocktakeState, code: String, context: Context): StocktakeOutcome {
    // A scan of what is already on screen counts a unit.
    val open = state.current
    if (open != null && matches(open, code)) {
        // Example: onHand 5 and nothing entered gives 6, and the next scan gives 7.
        val entered = (state.entered ?: open.onHand) + 1
        return StocktakeOutcome.Counted(entered, state.copy(entered = entered, pendingLeave = null))
    }
    val matching = rowsFor(state.rows, code)
    // No row in the snapshot: Found carries no state, so the current state is kept.
    if (matching.isEmpty()) {
        return StocktakeOutcome.Found(
            code,
            StocktakeMessage(
                text = context.getString(R.string.stocktake_found_notice),
                detail = context.getString(R.string.stocktake_found_notice_detail),
                action = context.getString(R.string.stocktake_found_action),
            ),
        )
    }
    // More than one owner for this SKU: the operator picks the owner first.
    if (ownersOf(state.rows, matching.first().skuCode) > 1) {
        // Owners are counted across all cell rows by the first match's SKU code. So the owner
        // question comes before the lot rules below.
        return StocktakeOutcome.PickOwner(
            matching,
            StocktakeMessage(
                text = context.getString(R.string.stocktake_multi_owner_notice),
            ),
        )
    }
    // Several rows of one owner: only a single unlotted row among them is a
    // clear target.
    if (matching.size > 1 && matching.count { it.lotId == null } != 1) {
        // Two unlotted rows, or only lotted rows, are refused. One unlotted row plus lotted ones
        // goes on to that unlotted row.
        return refuseAmbiguousRows(matching, context)
    }
    // The plain unlotted row is the target; otherwise the first row, left to
    // openRow's lock check.
    val target = matching.firstOrNull { it.lotId == null } ?: matching.first()
    // A single lotted row still goes through openRow, where lockOf may refuse it.
    return openRow(state, target, context)
}

/**
 * Several rows of the same SKU and owner in one cell. With any unlotted row
 * among them the multi-row refusal is shown; lotted-only rows get the lot
 * refusal.
 */
private fun refuseAmbiguousRows(
    rows: List<StocktakeRow>,
    context: Context,
): StocktakeOutcome.Refused {
    // This is reached only when the unlotted count is not 1, so any unlotted row here means at
    // least two.
    val hasUnlottedRow = rows.any { row -> row.lotId == null }
    val error =
        if (hasUnlottedRow) {
            OperatorError(
                what = context.getString(R.string.stocktake_refuse_multi_row),
                next = context.getString(R.string.stocktake_refuse_multi_row_detail),
            )
        } else {
            OperatorError(
                what = context.getString(R.string.stocktake_refuse_lot),
                next = context.getString(R.string.stocktake_refuse_lot_detail),
            )
        }
    return StocktakeOutcome.Refused(error)
}
