/*
 * Keeps a picker's line confirmations in the shared UI state and sends them to the WMS repository,
 * with cell recount flags sent from a separate list. confirm stamps the cart code on each op,
 * drops older queued ops that touch the same lines, records the new ops and calls flush. flush
 * writes each pending op to the outbox, sends the ops one by one and maps each server answer to a
 * SendVerdict. That verdict decides which ops leave the queue, which outbox entries are closed,
 * which rows are rolled back and whether the list is reloaded. The inFlight and held sets are
 * checked so that flush skips ops already being sent or still on hold.
 */
package store.denco.assembler.feature.picking

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.data.net.dto.PickConfirmRequest
import store.denco.assembler.data.outbox.FlagCellOp
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.PickLineOp
import store.denco.assembler.data.outbox.dispatch
import store.denco.assembler.data.wms.CountFlagRequest
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.pickConfirmBody

/**
 * Очередь подтверждений отборщика.
 * Сбой отправки не теряет подтверждение — оно остаётся в очереди и уходит при следующем flush.
 */
class PickConfirmQueue(
    private val state: MutableStateFlow<PickingUiState>,
    private val repository: WmsRepository,
    private val scope: CoroutineScope,
    private val reload: () -> Unit,
    /** Вызывается, когда сервер принял хотя бы одно подтверждение. */
    private val onApplied: () -> Unit = {},
    private val outbox: Outbox? = null,
    private val context: Context,
    /** Текущая корзина: проставляется в каждое подтверждение при [confirm]. */
    private val cartCode: () -> String? = { null },
) {
    /**
     * На закрытии задания очередь дожимается в своём (никем не отменяемом) скоупе.
     */
    private val closingScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    fun confirm(opsIn: List<PickConfirmOp>, holdMs: Long = 0) {
        if (opsIn.isEmpty()) return
        // Each op gets the cart code that is current at confirm time, replacing any value it
        // already carried.
        val ops = opsIn.map { it.copy(cartCode = cartCode()) }
        val mine = ops.flatMapTo(mutableSetOf()) { it.coveredLineIds }
        var superseded = emptyList<String>()
        state.update { s ->
            val (keep, drop) = s.unconfirmed.partition { it.clientOpId in s.inFlight || it.coveredLineIds.none(mine::contains) }
            superseded = drop.map { it.clientOpId }
            s.copy(
                unconfirmed = keep,
                sessionClosed = s.sessionClosed + ops.size,
            )
        }
        // Closing the outbox entries of superseded ops stops them from being replayed. Without an
        // outbox this step does nothing.
        if (superseded.isNotEmpty()) scope.launch { for (id in superseded) outbox?.done(id) }
        enqueue(ops)
        // С holdMs > 0 отправка откладывается на holdMs.
        if (holdMs > 0) hold(ops.mapTo(mutableSetOf()) { it.clientOpId }, holdMs)
        // This flush skips held ops. They go out in the flush that runs when the hold ends.
        flush()
    }

    /** Пока операция в [PickingUiState.held], flush её не отправляет. */
    private fun hold(ids: Set<String>, holdMs: Long) {
        state.update { it.copy(held = it.held + ids) }
        scope.launch {
            // The ids leave held only after the delay. If the scope is cancelled first they stay
            // held, and then only a closing flush sends them.
            delay(holdMs)
            state.update { it.copy(held = it.held - ids) }
            flush()
        }
    }

    // Appends without deduplication, so callers that bypass confirm also skip the superseding
    // step.
    fun enqueue(ops: List<PickConfirmOp>) = state.update { it.copy(unconfirmed = it.unconfirmed + ops) }

    /**
     * Сообщает серверу черновое количество по строке; ошибки игнорируются.
     */
    fun progress(lineId: String, qtyDraft: Int) {
        if (lineId.isBlank() || qtyDraft < 0) return
        // runCatching swallows any failure, so a lost progress update is never retried.
        scope.launch { runCatching { repository.pickLineProgress(lineId, qtyDraft) } }
    }

    /** Прогресс первой открытой строки ряда. */
    fun progressOf(row: MobilePickRowDto?) {
        if (row == null || row.isClosed) return
        openLines(row).firstOrNull()?.lineId?.let { progress(it, row.scannedUnits) }
    }

    /**
     * Пересчёт ячейки — не подтверждение: в [PickingUiState.unconfirmed] не встаёт и назад не катится.
     */
    fun flagCell(op: CellFlagOp) {
        // flags holds the ops waiting to be sent, and flagged keeps their location ids. Each flush
        // sends the flags before the confirmations.
        state.update { it.copy(flags = it.flags + op, flagged = it.flagged + op.locationId) }
        flush()
    }

    private fun flushFlags(closingList: Boolean) {
        // A closing flush runs in closingScope, which is not tied to scope, so cancelling scope
        // does not stop it.
        val target = if (closingList) closingScope else scope
        target.launch {
            // Works on a snapshot. Flags added while these sends run survive, because only the
            // settled ids are filtered out of the current list.
            val flags = state.value.flags
            if (flags.isEmpty()) return@launch
            val results = flags.map { it to send(it) }
            // Снимаются все флаги, кроме тех, что стоит повторить.
            val settled = results.filter { it.second != SendVerdict.Retryable }.mapTo(mutableSetOf()) { it.first.clientOpId }
            // Refused flags are dropped just like stored ones; only Retryable flags remain for the
            // next flush.
            state.update { s -> s.copy(flags = s.flags.filter { it.clientOpId !in settled }) }
        }
    }

    private suspend fun send(op: CellFlagOp): SendVerdict {
        val outbox = outbox
        val nonce: String = op.clientOpId
        val intent = FlagCellOp(CountFlagRequest(op.locationId, op.skuId, op.clientOpId))
        // The flag's clientOpId is passed as the nonce, and the lambda calls the repository.
        // CellFlagged counts as stored, NotFound, Denied and Error are refused, and anything else
        // is retried.
        return when (val r = dispatch(outbox, intent, context.getString(R.string.pick_flow_recount_cell_label), nonce = nonce) {
            repository.flagCell(op.locationId, op.skuId, op.clientOpId)
        }) {
            is WmsResult.CellFlagged -> SendVerdict.Stored
            is WmsResult.NotFound, is WmsResult.Denied, is WmsResult.Error -> SendVerdict.Refused
            else -> SendVerdict.Retryable
        }
    }

    // InProgress keeps the outbox entry open, ClosedByOther only removes the op, Refused rolls the
    // op back, RefusedStale also reloads, and Retryable leaves the op queued.
    private enum class SendVerdict { Stored, InProgress, ClosedByOther, Refused, RefusedStale, Retryable }
    // Returns the job for the confirmation sends so a caller can wait on it. The flag sends run in
    // their own coroutine and are not part of that job.
    fun flush(closingList: Boolean = false): Job {
        flushFlags(closingList)
        val target = if (closingList) closingScope else scope
        return target.launch {
        // Проблемные исходы и отложенные операции уходят только при закрытии задания.
        val pending = state.value.unconfirmed
            .filter { closingList || (it.outcome !in PROBLEM_OUTCOMES && it.clientOpId !in state.value.held) }
            .filter { it.clientOpId !in state.value.inFlight }
        if (pending.isEmpty()) return@launch
        val ids = pending.mapTo(mutableSetOf(), PickConfirmOp::clientOpId)
        // Marking the ids in flight before the first suspension lets confirm and later flushes
        // skip these ops while they are being sent.
        state.update { it.copy(inFlight = it.inFlight + ids) }
        // Каждая операция сначала попадает в outbox.
        for (op in pending) {
            // clientOpId serves as both the entry id and the nonce. body(op) is the payload stored
            // for replay.
            outbox?.enqueue(op.clientOpId, op.clientOpId, PickLineOp(op.lineId, body(op)),
                context.getString(R.string.pick_place_outbox_label, op.lineId, op.qtyPicked), "pick-list")
        }
        try {
            val results = pending.map { it to send(it) }
            // Every verdict except Retryable removes the op from unconfirmed. For example,
            // verdicts Stored, InProgress and Retryable for ops a, b and c remove a and b, close
            // only a's outbox entry and leave c queued.
            val stored = results.filter { it.second != SendVerdict.Retryable }.mapTo(mutableSetOf()) { it.first.clientOpId }
            // op_in_progress: сервер ещё проводит операцию, запись в outbox не закрывается.
            val lapsedOwn = results.filter { it.second == SendVerdict.InProgress }.mapTo(mutableSetOf()) { it.first.clientOpId }
            state.update { s -> s.copy(unconfirmed = s.unconfirmed.filter { it.clientOpId !in stored }) }
            for (id in (stored - lapsedOwn)) outbox?.done(id)
            val refused = results.filter { it.second == SendVerdict.Refused || it.second == SendVerdict.RefusedStale }
            // Both kinds of refusal roll back the rows; only RefusedStale also triggers a reload.
            if (refused.isNotEmpty()) rollback(refused.map { it.first })
            if (results.any { it.second == SendVerdict.RefusedStale }) reload()
            if (results.any { it.second == SendVerdict.Stored }) onApplied()
        } finally {
            // Runs even if a send throws or the coroutine is cancelled, so ids never stay in
            // inFlight and block later flushes.
            state.update { it.copy(inFlight = it.inFlight - ids) }
        }
        }
    }

    // For each refused op, withOutcomeCleared is applied to the first row that holds a line with
    // the op's lineId, using the op's covered lines. If no row holds that line, rows are left
    // unchanged.
    private fun rollback(refused: List<PickConfirmOp>) = state.update { s ->
        s.copy(
            rows = refused.fold(s.rows) { rows, op ->
                rows.indexOfFirst { row -> row.lines.any { it.lineId == op.lineId } }
                    .takeIf { it >= 0 }
                    ?.let { withOutcomeCleared(rows, it, op.coveredLineIds.toSet()) }
                    ?: rows
            },
        )
    }

    // Carries the same fields as the direct repository call in send and serves as the outbox
    // payload.
    private fun body(op: PickConfirmOp): PickConfirmRequest = pickConfirmBody(op.clientOpId, op.outcome, op.qtyPicked, op.via.wire, op.scannedCode, op.placeCode, op.verificationUnavailable, op.placeLocationId, op.placeHandlingUnitId, op.placeEntry, cartCode = op.cartCode)

    private suspend fun send(op: PickConfirmOp): SendVerdict {
        val result = repository.confirmPickLine(op.lineId, op.clientOpId, op.outcome, op.qtyPicked, op.via.wire, op.scannedCode, op.placeCode, op.verificationUnavailable, op.placeLocationId, op.placeHandlingUnitId, op.placeEntry, op.cartCode)
        return when (result) {
            is WmsResult.PickConfirmed -> SendVerdict.Stored
            // twins_gate — отказ без повтора: подтверждение откатывается.
            is WmsResult.Conflict -> if (result.code?.startsWith("twins_gate") == true) {
                show(ScanNotice(result.message, ScanNotice.Kind.Error))
                SendVerdict.Refused
            } else if (result.code == "op_in_progress")
                // op_in_progress is not retried. The op leaves the queue, but flush keeps its
                // outbox entry open.
                SendVerdict.InProgress
            // picker_is_taking — строку забирает коллега: откат и перечитывание листа.
            else if (result.code == "picker_is_taking") {
                show(ScanNotice(context.getString(R.string.pick_flow_colleague_taking),
                    ScanNotice.Kind.Repeat,
                    feel = PickFeel.NothingNew))
                SendVerdict.RefusedStale
            } else SendVerdict.ClosedByOther // строку закрыли другим путём — снимается из очереди без отката
            is WmsResult.Error -> {
                // Error, NotFound and Denied all count as stale, so the rows roll back and the
                // list is reloaded.
                show(ScanNotice(result.message, ScanNotice.Kind.Error))
                SendVerdict.RefusedStale
            }
            is WmsResult.NotFound -> {
                show(ScanNotice(context.getString(R.string.pick_flow_line_gone), ScanNotice.Kind.Error))
                SendVerdict.RefusedStale
            }
            is WmsResult.Denied -> {
                show(ScanNotice(result.message, ScanNotice.Kind.Error))
                SendVerdict.RefusedStale
            }
            else -> {
                // Сбой связи: подтверждение остаётся в очереди.
                if (op.placeCode != null) show(ScanNotice("", ScanNotice.Kind.Repeat, copy = PlaceCopy(R.string.pick_place_offline)))
                // Only ops with a placeCode show the offline notice; the others stay queued
                // without one.
                SendVerdict.Retryable
            }
        }
    }
    private fun show(notice: ScanNotice): ScanNotice {
        // Replaces any earlier notice. The return value is the same notice that was passed in.
        state.update { it.copy(notice = notice) }
        return notice
    }
}
