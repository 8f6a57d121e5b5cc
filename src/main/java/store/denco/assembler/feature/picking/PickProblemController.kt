package store.denco.assembler.feature.picking

import android.content.Context

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.data.scan.ScanOrigin
import store.denco.assembler.util.trimScan

/**
 * Handles stop problems on the picking screen: reporting and proving them,
 * flagging cells, clearing outcomes and undoing picks.
 */
class PickProblemController(
    private val ui: MutableStateFlow<PickingUiState>,
    private val queue: PickConfirmQueue,
    private val advance: PickAdvance,
    private val focus: (Int) -> PickFocus,
    private val context: Context,
) {
    /**
     * Reports a problem with the stop at [index]. A not-found is ignored while
     * the row still has a search code. A row with a scanned proof commits at
     * once; a partial that needs scan proof waits as a [PendingProblem].
     */
    fun reportProblem(problem: PickProblem, found: Int, index: Int = ui.value.activeIndex): ScanNotice? {
        val row = ui.value.rows.getOrNull(index) ?: return null
        // Returning null here leaves the stop open with no notice and no pending problem.
        if (problem == PickProblem.NotFound && row.searchCode() != null) return null
        val crumb = row.scannedProof
        // An earlier scan of the row already serves as proof.
        if (crumb != null) return commitProblem(index, row, problem, found, crumb.origin, crumb.code)
        // Without a scan the partial is held until the picker scans the item.
        if (problem == PickProblem.Partial && row.partialNeedsScanProof()) {
            ui.update {
                it.copy(
                    problemSheet = null,
                    pendingProblem = PendingProblem(index, problem, found),
                )
            }
            return ui.show(ScanNotice(
                text = context.getString(
                    R.string.pick_flow_partial_needs_scan,
                    row.pickLabel(context), found, row.stopOrdered(),
                ),
                kind = ScanNotice.Kind.Repeat,
                feel = PickFeel.Step,
            ))
        }
        // Reaching this point means no scan proof is needed, so the problem commits as manual with
        // no scanned code.
        return commitProblem(index, row, problem, found, ScanOrigin.Manual)
    }

    /**
     * A scan arriving while a [PendingProblem] waits: checked by
     * [partialProofRefusal], then committed as the problem's proof.
     */
    fun proveProblem(waiting: PendingProblem, code: String, origin: ScanOrigin): ScanNotice? {
        val clean = code.trimScan()
        // A scan that is blank after trimming is ignored, and the problem keeps waiting.
        if (clean.isEmpty()) return null
        // The row may be gone by now; the pending problem is dropped and the
        // picker is asked to retry.
        val row = ui.value.rows.getOrNull(waiting.rowIndex)
        if (row == null) {
            cancelPendingProblem()
            return ui.show(ScanNotice(
                text = context.getString(R.string.pick_flow_row_changed_retry),
                kind = ScanNotice.Kind.Error,
                feel = PickFeel.WrongItem,
            ))
        }
        // A refused proof leaves the pending problem in place, so the next scan can try again.
        partialProofRefusal(row, clean, origin, ui.value.verificationAvailable, context)?.let {
            return ui.show(it)
        }
        return commitProblem(waiting.rowIndex, row, waiting.problem, waiting.found, origin, clean)
    }

    /**
     * Tells the picker that the active stop's outcome was already sent and the
     * stop is locked.
     */
    fun explainLocked(): ScanNotice? {
        val row = ui.value.active ?: return null
        return ui.show(ScanNotice(
            text = context.getString(R.string.pick_flow_outcome_sent_locked, row.pickLabel(context)),
            kind = ScanNotice.Kind.Repeat,
            feel = PickFeel.NothingNew,
        ))
    }

    /**
     * Flags the row's cell once and queues the flag; a repeat only shows a notice.
     */
    fun flagCell(index: Int = ui.value.activeIndex): ScanNotice? {
        val row = ui.value.rows.getOrNull(index) ?: return null
        val place = row.flagPlace() ?: return null
        // Cells are tracked by location id, so two rows in the same cell share one flag.
        val already = place.locationId in ui.value.flagged
        if (!already) queue.flagCell(CellFlagOp(place.locationId, place.code, row.skuId))
        return ui.show(ScanNotice(
            text = "",
            kind = ScanNotice.Kind.Repeat,
            place = PlaceCopy(
                if (already) R.string.pick_flag_repeat else R.string.pick_flag_queued,
                listOf(place.code),
            ),
        ))
    }

    /**
     * Drops a pending problem that waits for its scan proof.
     */
    fun cancelPendingProblem() {
        if (ui.value.pendingProblem != null) ui.update { it.copy(pendingProblem = null) }
    }

    /** Writes the problem op, closes the stop, queues the op and advances. */
    private fun commitProblem(
        index: Int,
        row: MobilePickRowDto,
        problem: PickProblem,
        found: Int,
        origin: ScanOrigin,
        scannedCode: String? = null,
    ): ScanNotice? {
        val before = ui.value
        val op = row.problemOp(problem, found, origin, scannedCode)
        // When no op can be written, nothing is changed or queued, and any pending problem stays
        // in place.
        if (op == null) {
            ui.fail(context.getString(R.string.pick_flow_outcome_unwritable))
            return null
        }
        // Only a "deferred" outcome is marked on the row; every other outcome passes null.
        val next = before.rows.withStopOutcome(index, op.qtyPicked, op.outcome.takeIf { it == "deferred" })
        // The pending problem is cleared in the same update that closes the stop, so a later scan
        // is not taken as proof a second time.
        ui.update {
            it.afterStopClosed(next, index, focus(index)).copy(pendingProblem = null)
        }
        // The op is queued only after the stop is closed in the state.
        queue.enqueue(listOf(op))
        // The notice is built from the rows just written, not from the state read before the
        // commit.
        val notice = ui.show(problemNotice(next, index, row, problem, op.qtyPicked, context))
        // Advancing comes last, after the notice is shown. A not-found tells the advance step so.
        advance.afterPick(index, problem == PickProblem.NotFound)
        return notice
    }

    /** Clears the outcome of the active stop and drops its unconfirmed ops. */
    fun clearProblem(): ScanNotice? {
        val before = ui.value
        val index = before.activeIndex
        val row = before.rows.getOrNull(index) ?: return null
        // Only a stop whose outcome is still pending can be cleared.
        if (!before.pending(row)) return null
        val lines = row.lines.map { it.lineId }.toSet()
        val held = before.unconfirmed.filter { it.lineId in lines }
        // One op may cover several lines, and all of them are cleared, not just the op's own line.
        val covered = held.flatMap { it.coveredLineIds }.toSet()
        val next = before.rows.withOutcomeCleared(index, covered)
        ui.update { it.copy(
            rows = next,
            problemSheet = null,
            unconfirmed = it.unconfirmed.filterNot { op -> held.any { h -> h.clientOpId == op.clientOpId } },
            confirmClear = false,
        ) }
        return ui.show(ScanNotice(context.getString(R.string.pick_flow_mark_released, row.pickLabel(context)), ScanNotice.Kind.Repeat, feel = PickFeel.Step))
    }

    /**
     * Undoes the last pick on a row. A pick that closed its stop hands the stop
     * back instead.
     */
    fun undoPick(undo: PickUndo): ScanNotice? {
        if (undo.closed) return undoClosingPick(undo)
        val before = ui.value
        val row = before.rows.getOrNull(undo.rowIndex)
        // There is nothing to undo when no units were scanned or the stop is already closed.
        if (row == null || row.scannedUnits <= 0 || row.isClosed()) {
            return ui.show(ScanNotice(context.getString(R.string.pick_flow_nothing_to_undo), ScanNotice.Kind.Repeat, feel = PickFeel.NothingNew))
        }
        // The scheduled advance is stopped before the rows change, so it cannot move off the row
        // being undone.
        advance.cancel()
        val backed = before.rows.withPickUndone(undo.rowIndex)
        queue.progressOf(backed.getOrNull(undo.rowIndex))
        val rowAfter = backed[undo.rowIndex]
        ui.update {
            it.copy(
                rows = backed,
                carriedOver = if (undo.carried) (it.carriedOver - 1).coerceAtLeast(0) else it.carriedOver,
            )
        }
        return ui.show(ScanNotice(
            context.getString(
                R.string.pick_flow_undo_one,
                rowAfter.pickLabel(context),
                rowAfter.herePicked(), rowAfter.hereOrdered(),
            ),
            ScanNotice.Kind.Repeat,
            detail = rowAfter.hitDetail(null, context),
            feel = PickFeel.NothingNew,
        ))
    }

    /**
     * Hands back a closed stop whose closing ops are still held: the ops are
     * dropped, the outcome cleared and the row made active again.
     */
    private fun undoClosingPick(undo: PickUndo): ScanNotice? {
        val before = ui.value
        val row = before.rows.getOrNull(undo.rowIndex)
        val lineIds = row?.lines?.map { it.lineId }?.toSet() ?: emptySet()
        // Only ops that are both unconfirmed and still held can be taken back.
        val closing = before.unconfirmed.filter {
            it.lineId in lineIds && it.clientOpId in before.held
        }
        // Nothing held for this stop means there is nothing to take back.
        if (row == null || closing.isEmpty()) {
            return ui.show(ScanNotice(context.getString(R.string.pick_flow_nothing_to_undo), ScanNotice.Kind.Repeat, feel = PickFeel.NothingNew))
        }
        advance.cancel()
        val undoneOpIds = closing.map { it.clientOpId }.toSet()
        val covered = closing.flatMap { it.coveredLineIds }.toSet()
        val backed = before.rows.withOutcomeCleared(undo.rowIndex, covered)
            .mapIndexed { i, candidate ->
                if (i == undo.rowIndex) candidate.copy(scannedUnits = 0) else candidate
            }
        ui.update {
            it.copy(
                rows = backed,
                activeIndex = undo.rowIndex,
                unconfirmed = it.unconfirmed.filterNot { op -> op.clientOpId in undoneOpIds },
                held = it.held - undoneOpIds,
                sessionClosed = (it.sessionClosed - closing.size).coerceAtLeast(0),
                carriedOver = if (undo.carried) (it.carriedOver - 1).coerceAtLeast(0) else it.carriedOver,
            )
        }
        return ui.show(ScanNotice(context.getString(R.string.pick_flow_mark_released, row.pickLabel(context)), ScanNotice.Kind.Repeat, feel = PickFeel.Step))
    }
}
