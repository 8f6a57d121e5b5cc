/*
 * Turns each scanned code on the picking screen into a change of the shared UI state flow and an
 * optional notice. onCode checks three things in order: a pending problem that awaits this code,
 * then a cart code, then the router's outcome. Unknown codes on a non-empty list go to the miss
 * resolver, which can re-route against the state current at that moment. Hits and place
 * confirmations update rows, cursor, focus and progress, then pass their operations to the confirm
 * queue and the advance helper. Pack answers replay the same scan through onCode, and a flag stops
 * those replays from starting further replays.
 */
package store.denco.assembler.feature.picking

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.MobilePickRowDto
import store.denco.assembler.data.scan.ScanEvent
import store.denco.assembler.data.scan.ScanOrigin
import store.denco.assembler.data.store.LastSessionStore
import store.denco.assembler.feature.picking.cart.CartCode
import store.denco.assembler.feature.picking.component.packOptions
import store.denco.assembler.util.trimScan

/**
 * focus maps a row index to the focus value stored in the state whenever the cursor is placed on
 * that row.
 */
class PickScanCycle(
    private val ui: MutableStateFlow<PickingUiState>,
    private val queue: PickConfirmQueue,
    private val advance: PickAdvance,
    private val places: PickPlaceResolver,
    private val problem: PickProblemController,
    private val focus: (Int) -> PickFocus,
    private val lastSession: LastSessionStore,
    private val context: Context,
    private val misses: PickMissResolver,
    private val onCartScanned: (String) -> Unit = {},
) {
    // True only while applyPackUnits is replaying scans, so a replayed scan that reaches a
    // remembered pack answer does not start another round.
    private var packApplying: Boolean = false

    fun setVerificationAvailable(available: Boolean) {
        // A scanner seen in an earlier session keeps verification on even when available is false.
        // The flow is written only when the value actually changes.
        val value = available || lastSession.scannerSeen()
        if (ui.value.verificationAvailable != value) {
            ui.update { it.copy(verificationAvailable = value) }
        }
    }

    // Не ручной скан доказывает, что сканер есть: запоминаем это и включаем проверку.
    private fun proveScanner() {
        lastSession.rememberScannerSeen()
        if (!ui.value.verificationAvailable) {
            ui.update { it.copy(verificationAvailable = true) }
        }
    }

    fun onCode(code: String, origin: ScanOrigin): ScanNotice? {
        if (origin != ScanOrigin.Manual) proveScanner()
        val state = ui.value
        val pending = state.pendingProblem
        // The pending problem is checked first, so a code it awaits is never treated as a cart or
        // item scan.
        if (pending != null && pending.awaits(state.rows, code)) {
            return problem.proveProblem(pending, code, origin)
        }
        // A code that normalizes to a cart ends the scan here with an Ok notice and never reaches
        // the router.
        val cart = CartCode.normalize(code)
        if (cart != null) {
            onCartScanned(cart)
            return ui.show(ScanNotice(context.getString(R.string.pick_cart_set, cart), ScanNotice.Kind.Ok, feel = PickFeel.Step))
        }
        val outcome = route(state.rows, code, state.activeIndex, origin, context, state.verificationAvailable, emptyListMessage(state))
        // Only unknown outcomes on a non-empty list go to misses. Rows may change before retry or
        // apply runs, so both read ui.value again instead of the captured state.
        if (outcome is PickOutcome.Unknown && state.rows.isNotEmpty()) {
            return misses.onMiss(
                outcome,
                retry = {
                    val already = ui.value
                    route(already.rows, code, already.activeIndex, origin, context, already.verificationAvailable, emptyListMessage(already))
                },
                apply = { finishScan(applyVerdict(it, code, origin, ui.value), pending) },
            )
        }
        // The pending problem captured before this scan is passed on, so finishScan can drop it if
        // the cursor has left its row.
        return finishScan(applyVerdict(outcome, code, origin, state), pending)
    }

    /** Текст для скана при пустом списке: выбранная область пуста либо список ещё не загружен. */
    private fun emptyListMessage(state: PickingUiState): String {
        val scoped = state.scopeEmptyText
        // A non-null scope text wins, and the not-loaded text is used only when no scope is set.
        if (scoped != null) return context.getString(R.string.pick_flow_scope_empty_choose_other, scoped)
        return context.getString(R.string.pick_flow_list_not_loaded_yet)
    }

    /** Применение решения роутера к состоянию экрана. */
    private fun applyVerdict(
        verdict: PickOutcome,
        code: String,
        origin: ScanOrigin,
        state: PickingUiState,
    ): ScanNotice? = when (verdict) {
        // Ignored gives no notice and no state change, but finishScan may still cancel a pending
        // problem.
        PickOutcome.Ignored -> null

        is PickOutcome.Unknown -> ui.show(ScanNotice(verdict.message, ScanNotice.Kind.Error, feel = PickFeel.WrongItem))

        is PickOutcome.AlreadyPicked -> {
            // строка уже взята — курсор и фокус переводим на неё
            advance.cancel()
            ui.update { it.copy(activeIndex = verdict.rowIndex, focus = focus(verdict.rowIndex)) }
            ui.show(ScanNotice(verdict.message, ScanNotice.Kind.Repeat, feel = PickFeel.NothingNew))
        }

        is PickOutcome.PlaceOk -> {
            val notice = confirmPlace(verdict)
            // подтверждена полка не активной строки — показываем место этой строки
            if (verdict.rowIndex != state.activeIndex) places.lookIntoRowPlace(verdict.rowIndex)
            notice
        }

        is PickOutcome.PlaceWrong -> {
            // A place that belongs to some row is refused with a notice. A place matching no row
            // is handed to the resolver to look up.
            if (state.rows.any { it.matchesPlace(verdict.scanned) }) {
                ui.show(placeRefusal(state.rows, verdict))
            } else {
                places.lookIntoPlace(verdict.scanned)
            }
        }

        is PickOutcome.PlaceOther -> places.decideOffer(verdict, ::confirmPlace)

        is PickOutcome.PlaceUnknown -> places.resolvePlace(verdict, ::confirmPlace)

        is PickOutcome.Hit -> applyHit(verdict, code, origin)
    }

    /** Курсор ушёл со строки ожидающей проблемы — ожидание снимаем. */
    private fun finishScan(notice: ScanNotice?, waiting: PendingProblem?): ScanNotice? {
        // For example, with a problem pending on row 3, a scan that leaves the cursor on 4 cancels
        // it, while one that leaves it on 3 keeps it.
        if (waiting != null && ui.value.activeIndex != waiting.rowIndex) problem.cancelPendingProblem()
        return notice
    }

    /** Скан товара своей строки: отмечаем взятое, двигаем курсор и прогресс, ставим подтверждение в очередь. */
    private fun applyHit(verdict: PickOutcome.Hit, code: String, origin: ScanOrigin): ScanNotice? {
        val state = ui.value
        val prevActive = state.activeIndex
        // Rows are marked from the trimmed code. The verification flag decides how withPicked
        // records the scan.
        val next = state.rows.withPicked(verdict.rowIndex, ScanEvent(code.trimScan(), origin), state.verificationAvailable)
        val carting = verdict.keepCursor
        // With keepCursor set, the cursor stays on the previous active row. Otherwise it moves to
        // the row that was hit.
        val advanceActive = if (carting) prevActive else verdict.rowIndex
        // при сохранённом курсоре фокус не трогаем и считаем перенесённое
        ui.update {
            it.copy(
                rows = next, manualSheet = null, activeIndex = advanceActive,
                focus = if (carting) it.focus else focus(verdict.rowIndex),
                carriedOver = if (carting) it.carriedOver + 1 else it.carriedOver,
                progress = advanceProgress(it.progress, next.sumOf { row -> row.pickedUnits() }, it.walkUnits),
            )
        }
        val notice = ui.show(hitNotice(next, verdict, prevActive, state.verificationAvailable, context))
        // A row that this pick closes gets returnWindowMs as the confirm delay. A row still open
        // is confirmed with no delay.
        queue.confirm(verdict.ops, if (next[verdict.rowIndex].isClosed()) PickingViewModel.returnWindowMs else 0L)
        queue.progressOf(next.getOrNull(verdict.rowIndex))
        // afterPick gets the resulting cursor index, which under keepCursor is the previous active
        // row rather than the hit row.
        advance.afterPick(advanceActive)
        // остаток берём по строке до этого скана
        askOrApplyPack(verdict.rowIndex, state.rows[verdict.rowIndex].stopRemaining(), code.trimScan(), origin)
        return notice
    }

    /** Спросить размер упаковки строки либо сразу применить запомненный ответ. */
    private fun askOrApplyPack(rowIndex: Int, remaining: Int, code: String, origin: ScanOrigin) {
        val state = ui.value
        // A missing row, pack size or pack key skips the pack step without a notice.
        val row = state.rows.getOrNull(rowIndex) ?: return
        val packSize = row.packSize ?: return
        val key = row.packKey() ?: return
        val remembered = state.packAnswers[key]
        if (remembered != null) {
            // The value stored by answerPack is the chosen units. The current scan already counted
            // one unit, so a remembered 6 replays 5 more scans.
            applyPackUnits(remembered - 1, code, origin)
            return
        }
        // When packOptions returns nothing, no question is shown and the scan stands as one unit.
        val options = packOptions(packSize, remaining, origin, answered = false)
        if (options.isNotEmpty()) {
            ui.update { it.copy(packAsk = PackAsk(rowIndex, key, packSize, options, code, origin)) }
        }
    }

    /** Ответ на вопрос об упаковке: запоминаем выбранные единицы для строки и добираем ещё `units - 1` сканов. */
    fun answerPack(units: Int): ScanNotice? {
        // With no open question, this returns null and changes nothing.
        val ask = ui.value.packAsk ?: return null
        ui.update {
            it.copy(
                packAsk = null,
                packAnswers = it.packAnswers + (ask.lineId to units),
            )
        }
        // For example, units 6 replays 5 more scans. Units of 1 or less replay nothing and return
        // null.
        return applyPackUnits(units - 1, ask.code, ask.origin)
    }

    /** Повторяет скан `extra` раз. Флаг не даёт вложенным сканам снова запустить добор. */
    private fun applyPackUnits(extra: Int, code: String, origin: ScanOrigin): ScanNotice? {
        // Returns null when there is nothing to replay or a replay is already running.
        if (extra <= 0 || packApplying) return null
        var notice: ScanNotice? = null
        packApplying = true
        try {
            // Each replay is a full onCode, so it can hit, miss or satisfy a pending problem. Only
            // the last replay's notice is returned.
            repeat(extra) { notice = onCode(code, origin) }
        } finally {
            // Resetting in finally clears the flag even if a replayed scan throws.
            packApplying = false
        }
        return notice
    }

    fun dismissPack() {
        ui.update { it.copy(packAsk = null) }
    }

    /** Сообщение об ошибке о потерянных сканах. */
    fun scansLost(): ScanNotice? = ui.show(ScanNotice(scansLostNotice, ScanNotice.Kind.Error, feel = PickFeel.WrongItem))
    // Resolved once from the context when the object is built.
    private val scansLostNotice = context.getString(R.string.pick_flow_scans_lost)

    /** Подтверждение полки строки; если есть операции, остаток строки считается взятым и уходит в очередь. */
    internal fun confirmPlace(verdict: PickOutcome.PlaceOk): ScanNotice? {
        val state = ui.value
        val row = state.rows.getOrNull(verdict.rowIndex) ?: return null
        // Empty ops means the place scan only records arrival: remaining units are not taken,
        // nothing is queued and afterPick is not called.
        val arrival = verdict.ops.isEmpty()
        val verifyBeep = !arrival
        // Any scheduled cursor advance is cancelled before the rows change.
        advance.cancel()
        val afterChest = if (arrival) state.rows else state.rows.withRestTaken(verdict.rowIndex)
        val next = afterChest.withPlaceConfirmed(verdict.rowIndex, verdict.entry, verdict.taken)
        // afterStopClosed takes the new rows, and focus moves to the confirmed row even when it
        // was not the active one.
        ui.update { it.afterStopClosed(next, verdict.rowIndex, focus = focus(verdict.rowIndex)) }
        val notice = ui.show(placeConfirmNotice(next, row, verdict, verifyBeep, context))
        if (!arrival) {
            queue.confirm(verdict.ops)
            advance.afterPick(verdict.rowIndex)
        }
        return notice
    }

    /** Взять по предложению с этой полки. */
    fun takeFromHere(offer: PickTakeHere): ScanNotice? {
        // Confirms the offer's place exactly as a PlaceOk verdict from a scan.
        return confirmPlace(offer.offer)
    }

    /** Ручное подтверждение активной строки без скана товара. */
    fun confirmManual(): ScanNotice? {
        val state = ui.value
        val active = state.activeIndex
        val here = state.rows.getOrNull(active) ?: return null
        val awaitsPlace = here.awaitingPlace()
        // полка ещё не подтверждена — ручное подтверждение запрещено
        if (!awaitsPlace && here.placePending(state.verificationAvailable)) return ui.show(manualBlockedNotice(here))
        // A row awaiting its place skips the open-row and allowed-confirmation checks below.
        if (!awaitsPlace && !here.isOpen()) return null
        val rest = here.takeRestUnits()
        val addRest = rest != null
        // A row not awaiting a place needs either rest units to take or an Allowed manual
        // confirmation, otherwise the call returns null.
        if (!awaitsPlace && !addRest && here.manualConfirmOnRow() !is ManualConfirm.Allowed) return null
        val next = state.rows.withRestTaken(active)
        ui.update {
            it.copy(
                rows = next, manualSheet = null,
                progress = advanceProgress(it.progress, next.sumOf { row -> row.pickedUnits() }, it.walkUnits),
            )
        }
        val notice = ui.show(manualConfirmNotice(next, active, here, awaitsPlace, addRest, state.verificationAvailable, context))
        // Verification is turned off for the ops when the row was awaiting its place, even if a
        // scanner is available.
        queue.confirm(here.takeRestOps(verificationAvailable = state.verificationAvailable && !awaitsPlace))
        advance.afterPick(active)
        return notice
    }
}
