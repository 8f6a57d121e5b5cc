/*
 * Implements the box-based receiving mode as extensions of ReceiveWorkViewModel that route each
 * scan, keep the receipt's box list and send accept, bind and count operations. A scan enters
 * boxScan, which chooses a path: item counting for an own box, a server card lookup for an own
 * warehouse label, or taking a supplier box into hand and then binding it to a scanned handling
 * unit. Writes go through write, and each has an after reducer that folds the WmsResult into the
 * shared _state by updating boxes, boxMarks, plate or ownBox and choosing a beep. Each reducer
 * drops every FRESH mark before adding its own, so at most one box is marked FRESH at a time.
 * QUEUED marks let loadBoxes keep queued acceptances on top of a fresh server list.
 */
package store.denco.assembler.feature.wms.receive

import android.content.Context
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import store.denco.assembler.R
import store.denco.assembler.core.parseInstantMillis
import store.denco.assembler.data.outbox.BoxAcceptOp
import store.denco.assembler.data.outbox.BoxBindOp
import store.denco.assembler.data.outbox.BoxCountedOp
import store.denco.assembler.data.outbox.LinkedScanOp
import store.denco.assembler.data.outbox.isQueued
import store.denco.assembler.data.scan.ScanClass
import store.denco.assembler.data.scan.boxKey
import store.denco.assembler.data.scan.markKey
import store.denco.assembler.data.scan.normalizeScan
import store.denco.assembler.data.wms.BoxAcceptRequest
import store.denco.assembler.data.wms.BoxBindRequest
import store.denco.assembler.data.wms.LinkedScanRequest
import store.denco.assembler.data.wms.PalletBindRequest
import store.denco.assembler.data.wms.ReceiptBoxOut
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.acceptBox
import store.denco.assembler.data.wms.bindBox
import store.denco.assembler.data.wms.bindPallet
import store.denco.assembler.data.wms.linkedScan
import store.denco.assembler.data.wms.markBoxCounted
import store.denco.assembler.data.wms.receiptBoxByCode
import store.denco.assembler.data.wms.receiptBoxes
import store.denco.assembler.data.wms.refusal
import store.denco.assembler.data.wms.undoReceivingOperation

// ─── Приёмка коробами ────────────────────────────────────────────────

private const val CODE_BOX_EMPTY = "box_empty"

/**
 * Stamping each beep with System.nanoTime() gives two beeps of the same feel different time
 * values.
 */
internal fun beep(feel: BoxFeel) = BoxBeep(feel, System.nanoTime())

/** Состав короба: артикул (одна строка) или число видов, плюс общее количество. */
internal fun boxGoods(context: Context, box: ReceiptBoxOut): String? {
    // A box with no lines yields null, so no goods text is built for it.
    if (box.lines.isEmpty()) return null
    // With one line the short article of its SKU is shown; with more, a plural count of kinds (for
    // three lines, three kinds) is used, and either is joined with totalQty through the
    // pick_racks_meta format.
    val kinds = if (box.lines.size == 1) articleShort(box.lines.single().skuCode)
    else context.getRuQuantityString(R.plurals.rcvb_kinds, box.lines.size, box.lines.size)
    return context.getString(R.string.pick_racks_meta, kinds, box.totalQty)
}

/** «Принято вами / другим» со временем; null, если время не разобрать. */
internal fun acceptedWords(context: Context, iso: String?, mine: Boolean): String? {
    // An unparseable or missing time drops the whole phrase instead of showing it without a time.
    val when_ = whenLabel(iso) ?: return null
    return context.getString(
        if (mine) R.string.rcvb_by_you else R.string.rcvb_by_other,
        when_,
    )
}

/** Только время, если отметка сегодняшняя, иначе дата и время. */
internal fun whenLabel(iso: String?, now: Long = System.currentTimeMillis()): String? {
    // Returns null for a null or unparseable timestamp, which acceptedWords passes on.
    val at = parseInstantMillis(iso) ?: return null
    // Day key is year * 1000 + day of year; day of year never exceeds 366, so two different
    // calendar days never share a key (day 45 of year Y gives Y*1000+45). Calendar.getInstance
    // uses the default time zone.
    val day = { millis: Long ->
        Calendar.getInstance().apply { timeInMillis = millis }
            .let { it.get(Calendar.YEAR) * 1000 + it.get(Calendar.DAY_OF_YEAR) }
    }
    // The time alone is shown when the mark falls on the same local day as now; otherwise the day
    // and month are added.
    val pattern = if (day(at) == day(now)) "HH:mm" else "dd.MM HH:mm"
    return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(at))
}

/** Текущее время UTC в ISO-8601 — отметка принятия, пока нет серверной. */
internal fun isoNow(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    .apply { timeZone = TimeZone.getTimeZone("UTC") }
    .format(Date())

/**
 * Loads the receipt's box list in the background and merges it into state, keeping boxes still
 * queued locally as accepted.
 */
internal fun ReceiveWorkViewModel.loadBoxes() {
    // Nothing is loaded without a receipt id or outside BOX mode.
    if (receiptId.isBlank() || _state.value.mode != ReceiveMode.BOX) return
    // A load still in progress is not restarted, so repeated calls while it runs are ignored,
    // including those from choosePallet and cancelPalletAccept.
    if (boxesJob?.isActive == true) return
    // boxesRefreshing is set only when a list is already shown; the first load leaves it false.
    _state.update { it.copy(boxesRefreshing = it.boxes != null) }
    boxesJob = viewModelScope.launch {
        // The state used below is read inside update after the call returns, so local changes made
        // during the request are taken into account.
        val result = repository.receiptBoxes(receiptId)
        _state.update { s ->
            if (result is WmsResult.ReceiptBoxesLoaded) {
                // Короба, принятые нами и ещё стоящие в очереди, остаются
                // принятыми поверх ответа сервера.
                val queued = (s.boxes ?: emptyList()).filter {
                    // A box counts as queued only if its mark key, built from kind and code, holds
                    // QUEUED.
                    s.boxMarks[markKey(it.kind, it.boxCode)] == BoxMark.QUEUED
                }
                // The server list is sorted before queued boxes are laid over it.
                var boxes: List<ReceiptBoxOut>? = sortBoxes(result.boxes)
                // Each queued box is re-accepted over the server list with boundByMe set, keeping
                // its local acceptedAt or, if absent, the current UTC time.
                for (box in queued.asReversed()) {
                    boxes = boxes.accept(
                        code = box.boxCode,
                        handlingUnitCode = box.handlingUnitCode,
                        acceptedAt = box.acceptedAt ?: isoNow(),
                        boundByMe = true,
                        kind = box.kind,
                    )
                }
                // Success clears the failure flag and replaces the list.
                s.copy(boxes = boxes, boxesFailed = false, boxesRefreshing = false)
            } else {
                // On failure the previous list stays and only boxesFailed is raised.
                s.copy(boxesFailed = true, boxesRefreshing = false)
            }
        }
    }
}

/** Скан в режиме приёмки коробами. */
internal fun ReceiveWorkViewModel.boxScan(raw: String, cls: ScanClass, state: ReceiveWorkUiState) {
    // Пока идёт пересчёт своего короба, каждый скан — товар в него.
    if (state.ownBox?.verdict == OwnBoxVerdict.COUNTING) {
        // Counting takes priority: the scan never reaches the lookups below, and plate and ownBox
        // are not cleared.
        countItemScan(raw, cls)
        return
    }
    // A box already in the loaded list is found by its scan; with no list loaded this is null.
    val box = state.boxes?.byScan(raw)
    // A scan is treated as a box of this session if it is listed or classified as a supplier box
    // even when unlisted.
    val inSession = box != null || cls == ScanClass.SUPPLIER_BOX
    // held is read from the state passed in, before the update below clears the plate.
    val held = state.held
    // Every scan that gets this far closes the result plate and the own-box sheet.
    _state.update { it.copy(plate = null, ownBox = null) }
    when {
        // Своя складская этикетка — смотрим карточку короба на сервере.
        held == null && box == null && ownLabelCode(raw) != null ->
            return ownLabelScan(raw, cls, state)
        // An invalid supplier box scan is an error only when the code is not listed.
        box == null && cls == ScanClass.INVALID_SUPPLIER_BOX -> {
            showError(context.getString(R.string.entry_box_bad_digit))
            return
        }
    }
    when {
        // Тот же короб, что уже в руках.
        inSession && held != null &&
            boxKey(raw) == boxKey(held.barcode) ->
            showError(context.getString(R.string.rcv_box_already_held))
        // A listed box that already has acceptedAt is not taken again; a repeat plate is shown
        // instead.
        inSession && box?.acceptedAt != null -> repeatBox(box)
        // Otherwise the box goes into hand, replacing any box held before.
        inSession -> takeBox(raw, box, state)
        // With empty hands a SKU scan gets its own error instead of the generic one below.
        state.held == null && cls == ScanClass.SKU_CANDIDATE -> {
            showError(context.getString(R.string.rcv_box_sku_code))
        }
        // Any other scan with nothing in hand asks for a client box.
        held == null -> showError(context.getString(R.string.rcv_scan_client_box))
        // With a box in hand, a handling unit scan binds it; confirmRebind comes from
        // state.rebind, which boxToOther sets.
        cls == ScanClass.HANDLING_UNIT -> withUnit(raw) { unit ->
            bindBox(
                BoxBindRequest(
                    boxCode = held.barcode,
                    handlingUnitId = unit.id,
                    confirmRebind = state.rebind,
                ),
                what = held.displayName,
                where = unit.code,
            )
        }
        else -> showError(context.getString(R.string.rcv_box_into_container))
    }
}

/**
 * Puts the scanned box in hand and moves to the step that waits for a handling unit scan.
 */
private fun ReceiveWorkViewModel.takeBox(raw: String, box: ReceiptBoxOut?, state: ReceiveWorkUiState) {
    // Хвост кода короба, который был в руках до этого скана.
    val swapped = state.held?.let { boxTail(it.barcode) }
    // Журнал загружен, а короба в нём нет — короб чужой.
    val foreign = state.boxes != null && box == null
    // qty falls back to 1 for a box not in the list; rebind is reset so a fresh take never rebinds
    // silently.
    _state.update {
        it.copy(
            step = WorkStep.SCAN_WHERE,
            held = HeldItem(
                barcode = raw,
                displayName = boxLabel(context, raw),
                qty = box?.totalQty ?: 1,
            ),
            notInList = foreign,
            swappedFrom = swapped,
            rebind = false,
            beep = when {
                // A foreign box beeps FOREIGN even when it also replaced a held box; only a listed
                // replacement beeps SWAP.
                foreign -> beep(BoxFeel.FOREIGN)
                swapped != null -> beep(BoxFeel.SWAP)
                else -> it.beep
            },
        )
    }
}

/**
 * Shows the plate for an already accepted box and empties the hands, returning to the first scan
 * step.
 */
private fun ReceiveWorkViewModel.repeatBox(box: ReceiptBoxOut) {
    _state.update {
        it.copy(
            step = WorkStep.SCAN_WHAT,
            held = null,
            plate = BoxPlate(
                verdict = BoxVerdict.REPEAT,
                code = box.boxCode,
                into = box.handlingUnitCode,
                detail = acceptedWords(context, box.acceptedAt, box.boundByMe),
                goods = boxGoods(context, box),
            ),
            notInList = false,
            swappedFrom = null,
            rebind = false,
            beep = beep(BoxFeel.REPEAT),
        )
    }
}

/**
 * Своя складская этикетка: по карточке короба решаем — принять сразу,
 * показать лист с вердиктом или считать короб не нашим.
 */
private fun ReceiveWorkViewModel.ownLabelScan(raw: String, cls: ScanClass, state: ReceiveWorkUiState) {
    // The card lookup runs inside resolving.
    resolving {
        // The normalized code is used both for the lookup and as the code later accepted or bound.
        val code = normalizeScan(raw)
        when (val result = repository.receiptBoxByCode(code)) {
            is WmsResult.BoxCardLoaded -> {
                // The receipt owner's name, when known, is part of the verdict decision.
                val owner = session.owners[receiptId]
                val verdict = ownBoxVerdict(result.box, receiptId, owner?.name)
                // The HAND verdict accepts right away; every other verdict opens the sheet first.
                if (verdict == OwnBoxVerdict.HAND) {
                    // Решать нечего — принимаем сразу, без листа.
                    acceptOwnBoxNow(OwnBox(result.box, verdict, code))
                } else {
                    // HAND and COUNTING map to no feel, so the previous beep is kept unchanged.
                    val feel = ownFeel(verdict)
                    _state.update {
                        it.copy(
                            ownBox = OwnBox(result.box, verdict, code),
                            beep = feel?.let(::beep) ?: it.beep,
                        )
                    }
                }
            }
            is WmsResult.Offline -> showError(context.getString(R.string.rcv_offline_rescan), stop = true)
            // Этикетка паллеты без карточки: если в приёмке есть непривязанные
            // паллеты, предлагаем выбрать одну из них.
            is WmsResult.NotFound -> {
                // Only an own label whose code starts with P, in any case, may lead to the pallet
                // pick.
                val ownPalletLabel = ownLabelCode(raw)?.startsWith("P", ignoreCase = true) == true
                // The pick opens only if some pallet of this receipt still has no handling unit;
                // otherwise the label is handled as not ours.
                if (ownPalletLabel && unboundPallets(state).isNotEmpty()) openPalletPick(code)
                else notOwnLabel(raw, cls, state)
            }
            else -> notOwnLabel(raw, cls, state)
        }
    }
}

/** Этикетка оказалась не нашей: контейнер — ошибка, иначе берём как короб клиента. */
private fun ReceiveWorkViewModel.notOwnLabel(raw: String, cls: ScanClass, state: ReceiveWorkUiState) {
    // A handling unit label that is not ours cannot be taken as a client box.
    if (cls == ScanClass.HANDLING_UNIT) {
        showError(context.getString(R.string.rcv_scan_client_box))
    } else {
        // Any other label is taken as an unlisted box (null box), so takeBox marks it foreign when
        // the list is loaded.
        takeBox(raw, null, state)
    }
}

// ─── Паллета: привязка в приёмке ─────────────────────────────────────

/** Паллеты приёмки, ещё не привязанные к контейнеру. */
internal fun unboundPallets(state: ReceiveWorkUiState): List<ReceiptBoxOut> =
    (state.boxes ?: emptyList()).filter { it.kind == "pallet" && it.handlingUnitCode.isNullOrBlank() }

/** Лист выбора паллеты для отсканированной этикетки. */
internal fun ReceiveWorkViewModel.openPalletPick(code: String) {
    // The sheet keeps the scanned label code for choosePallet to bind.
    _state.update { it.copy(boxSheet = BoxSheet.PalletPick(code)) }
}

/** Выбор паллеты в листе: привязываем этикетку и сканируем её заново. */
internal fun ReceiveWorkViewModel.choosePallet(pallet: ReceiptBoxOut) {
    // Does nothing unless the pallet pick sheet is open.
    val pick = _state.value.boxSheet as? BoxSheet.PalletPick ?: return
    resolving {
        // Binds the scanned label code to the chosen pallet's boxCode in this receipt.
        when (val result = repository.bindPallet(receiptId, PalletBindRequest(pick.code, pallet.boxCode))) {
            is WmsResult.PalletBound -> {
                // After binding, the sheet closes, the list reloads and the label is scanned again
                // as a handling unit, so its card lookup now runs with the new binding.
                _state.update { it.copy(boxSheet = null) }
                loadBoxes()
                // The rescan receives the state as it is right now, before the reload has
                // finished.
                ownLabelScan(pick.code, ScanClass.HANDLING_UNIT, _state.value)
            }
            // Лист остаётся открытым, ошибка показывается в нём.
            is WmsResult.Offline -> _state.update {
                // Errors stay inside the open sheet, so another pallet can be chosen.
                it.copy(boxSheet = pick.copy(error = context.getString(R.string.rcv_offline_rescan)))
            }
            else -> _state.update {
                // The server refusal text is shown in the sheet.
                it.copy(boxSheet = pick.copy(error = refusal(result, context)))
            }
        }
    }
}

/**
 * Closes the pallet pick and shows a mismatch hint chip instead.
 */
internal fun ReceiveWorkViewModel.palletPickCount() {
    _state.update {
        it.copy(
            chip = ChipData(context.getString(R.string.rcvb_pallet_mismatch_hint), null),
            boxSheet = null,
        )
    }
}

// ─── Свой короб по складской этикетке ────────────────────────────────

private fun ownFeel(v: OwnBoxVerdict): BoxFeel? = when (v) {
    // HAND accepts without a sheet and COUNTING continues an open sheet, so neither has a sound of
    // its own.
    OwnBoxVerdict.HAND, OwnBoxVerdict.COUNTING -> null
    // ACCEPTED, REPEAT and OTHER_RECEIPT each map to their own feel.
    OwnBoxVerdict.ACCEPTED -> BoxFeel.WRITTEN
    OwnBoxVerdict.REPEAT -> BoxFeel.REPEAT
    OwnBoxVerdict.OTHER_RECEIPT -> BoxFeel.FOREIGN
    // The two verdicts that need a choice from the user share the DECISION feel.
    OwnBoxVerdict.FOREIGN, OwnBoxVerdict.NO_COMPOSITION -> BoxFeel.DECISION
}

/**
 * Sends the acceptance of an own box by its label code and leaves the screen step unchanged (next
 * is identity).
 */
private fun ReceiveWorkViewModel.acceptOwnBoxNow(own: OwnBox) {
    // The request carries the normalized label code, not the raw scan.
    val request = BoxAcceptRequest(own.code)
    // The target handling unit text is empty when the card has no unit code; the repeat token
    // given by write is passed to acceptBox.
    write(
        op = BoxAcceptOp(receiptId, request),
        what = ownBoxLabel(context, own.card),
        where = own.card.handlingUnitCode?.let { ourBox(it) }.orEmpty(),
        verb = context.getString(R.string.remark_state_done_title),
        next = { it },
        after = { s, r -> ownAfter(s, r, own) },
    ) { repeatToken -> repository.acceptBox(receiptId, request, repeatToken) }
}

/** Состояние после записи приёмки своего короба. Принятый короб получает
 *  метку в boxMarks: FRESH при ответе сервера, QUEUED при записи в очередь. */
private fun ownAfter(st: ReceiveWorkUiState, r: WmsResult, own: OwnBox): ReceiveWorkUiState = when {
    // A queued acceptance is shown as accepted locally at the current time, with the sheet closed
    // and a REPEAT beep.
    isQueued(r) -> {
        val mark = markKey(own.card.kind, own.card.boxCode)
        // Every FRESH mark and this box's old mark are removed before the new mark is set.
        val cleaned = st.boxMarks.filterValues { it != BoxMark.FRESH } - mark
        st.copy(
            boxes = st.boxes.accept(
                own.card.boxCode, own.card.handlingUnitCode, isoNow(), boundByMe = true,
                kind = own.card.kind,
            ),
            boxMarks = cleaned + (mark to BoxMark.QUEUED),
            ownBox = null,
            beep = beep(BoxFeel.REPEAT),
        )
    }
    // applied means the server recorded the acceptance now; otherwise the box had been accepted
    // before.
    r is WmsResult.BoxAccepted -> if (r.result.applied) {
        val mark = markKey(own.card.kind, own.card.boxCode)
        val cleaned = st.boxMarks.filterValues { it != BoxMark.FRESH } - mark
        // The server acceptance time is preferred; the local UTC time is used only when the server
        // returns none.
        val acceptedAt = r.result.box.acceptedAt ?: isoNow()
        val boxes = st.boxes.accept(
            own.card.boxCode,
            own.card.handlingUnitCode,
            acceptedAt,
            boundByMe = true,
            kind = own.card.kind,
        ).let { if (own.card.isPallet) it.acceptPalletChildren(own.card.boxCode, acceptedAt) else it }
        // allDone needs a non-empty list where every box has acceptedAt; an empty or null list
        // never counts as done.
        val allDone = boxes != null && boxes.isNotEmpty() && boxes.all { it.acceptedAt != null }
        // A pallet beeps WRITTEN_PALLET even when it completes the receipt.
        val palletChildren = own.card.isPallet
        // The sheet stays open with the ACCEPTED verdict and operationId, which palletMismatch
        // later needs to undo the acceptance.
        st.copy(
            boxes = boxes,
            boxMarks = cleaned + (mark to BoxMark.FRESH),
            ownBox = OwnBox(
                card = r.result.box,
                verdict = OwnBoxVerdict.ACCEPTED,
                code = own.code,
                operationId = r.result.operationId,
                hint = r.result.hint,
            ),
            beep = beep(
                when {
                    palletChildren -> BoxFeel.WRITTEN_PALLET
                    allDone -> BoxFeel.DONE
                    else -> BoxFeel.WRITTEN
                },
            ),
        )
    } else {
        // Not applied: the sheet shows the server card as REPEAT and no mark changes.
        st.copy(
            ownBox = OwnBox(
                card = r.result.box,
                verdict = OwnBoxVerdict.REPEAT,
                code = own.code,
                hint = r.result.hint,
            ),
            beep = beep(BoxFeel.REPEAT),
        )
    }
    // Конфликт с понятным вердиктом — показываем лист с ним заново.
    r is WmsResult.Conflict && ownBoxConflict(r.code) != null -> {
        // The conflict code maps to a verdict (checked non-null in the condition); the error is
        // cleared so the sheet shows it instead.
        val v = ownBoxConflict(r.code)!!
        st.copy(
            error = null,
            stop = false,
            ownBox = own.copy(verdict = v),
            beep = beep(ownFeel(v) ?: BoxFeel.DECISION),
        )
    }
    else -> st.copy(ownBox = null, beep = beep(BoxFeel.DECISION))
}

/**
 * Closes the own-box sheet without changing the list or marks.
 */
internal fun ReceiveWorkViewModel.dismissOwnBox() {
    _state.update { it.copy(ownBox = null) }
}

// ─── Своя паллета не того состава ────────────────────────────────────

/** Паллета с коробами: отменяем её приёмку и показываем подсказку. */
internal fun ReceiveWorkViewModel.palletMismatch() {
    // Only a just-accepted pallet that has boxes under it can be reverted this way.
    val own = _state.value.ownBox?.takeIf { it.verdict == OwnBoxVerdict.ACCEPTED && it.card.isPallet && it.card.boxesCount > 0 } ?: return
    // The hint replaces the sheet only after the undo succeeds.
    cancelPalletAccept(own) {
        _state.update { st ->
            st.copy(
                chip = ChipData(context.getString(R.string.rcvb_pallet_mismatch_hint), null),
                ownBox = null,
            )
        }
    }
}

/** Паллета без коробов: отменяем её приёмку и сразу переходим к пересчёту. */
internal fun ReceiveWorkViewModel.palletMismatchCount() {
    // The zero-box variant reverts the acceptance and then counts items into the pallet.
    val own = _state.value.ownBox?.takeIf { it.verdict == OwnBoxVerdict.ACCEPTED && it.card.isPallet && it.card.boxesCount == 0 } ?: return
    cancelPalletAccept(own) {
        _state.update {
            // Counting starts from zero quantity and no SKUs.
            it.copy(ownBox = own.copy(verdict = OwnBoxVerdict.COUNTING, countedQty = 0, countedSkuIds = emptySet()))
        }
    }
}

/** Отменяет приёмку паллеты на сервере и при успехе вызывает [onDone]. */
private fun ReceiveWorkViewModel.cancelPalletAccept(own: OwnBox, onDone: () -> Unit) {
    // Без operationId приёмка ещё в очереди — отменять на сервере нечего.
    val opId = own.operationId ?: run {
        // With no operationId the undo is refused with a message, and onDone is not called.
        showError(context.getString(R.string.rcvb_pallet_mismatch_queued))
        return
    }
    resolving {
        // onDone runs only on UndoDone; offline and refusal stop with an error.
        when (val result = repository.undoReceivingOperation(opId)) {
            is WmsResult.UndoDone -> {
                // Коробы под паллетой меняют статус — перечитываем список.
                loadBoxes()
                // onDone runs right after the reload is started, without waiting for it.
                onDone()
            }
            is WmsResult.Offline ->
                showError(context.getString(R.string.rcv_offline_not_undone), stop = true)
            else ->
                showError(context.getString(R.string.rcv_cannot_undo, refusal(result, context)), stop = true)
        }
    }
}

// ─── Пересчёт своего короба ──────────────────────────────────────────

/** Короб без состава — начинаем пересчёт с нуля. */
internal fun ReceiveWorkViewModel.startCounting() {
    // Counting can start only from the NO_COMPOSITION verdict.
    val own = _state.value.ownBox?.takeIf { it.verdict == OwnBoxVerdict.NO_COMPOSITION } ?: return
    _state.update {
        it.copy(
            ownBox = own.copy(
                verdict = OwnBoxVerdict.COUNTING,
                countedQty = 0,
                countedSkuIds = emptySet(),
            ),
        )
    }
}

/** Каждый скан товара при пересчёте пишется строкой `add_line` в контейнер короба. */
private fun ReceiveWorkViewModel.countItemScan(raw: String, cls: ScanClass) {
    // Does nothing unless the own-box sheet is counting.
    val own = _state.value.ownBox?.takeIf { it.verdict == OwnBoxVerdict.COUNTING } ?: return
    // Items are written into the box's handling unit, which the card must carry.
    val unit = own.card.handlingUnitId
    // Only SKU and marking code scans count as items.
    val isItem = cls == ScanClass.SKU_CANDIDATE || cls == ScanClass.MARKING_CODE
    when {
        // Any other class gets an error text chosen by its class.
        !isItem -> showError(notItemText(context, cls))
        // Without a handling unit id nothing can be written.
        unit == null -> showError(context.getString(R.string.rcv_unit_not_found))
        else -> {
            // Each scan is one unit with a new random client scan id; add_line lets an item absent
            // from the box be added as a new line.
            val request = LinkedScanRequest(
                barcode = raw,
                quantity = 1,
                handlingUnitId = unit,
                clientScanId = UUID.randomUUID().toString(),
                unlistedPolicy = "add_line",
            )
            // The screen step stays; the count changes only in the after reducer.
            write(
                op = LinkedScanOp(receiptId, request),
                what = itemLabel(context, raw),
                where = ownBoxLabel(context, own.card),
                verb = context.getString(R.string.remark_state_done_title),
                next = { it },
                after = { s, r -> countedItemAfter(s, r, raw) },
            ) { repeatToken -> repository.linkedScan(receiptId, request, repeatToken) }
        }
    }
}

/**
 * Adds one scanned item to the count of the box being recounted.
 */
private fun countedItemAfter(st: ReceiveWorkUiState, r: WmsResult, barcode: String): ReceiveWorkUiState {
    // If the sheet was closed or left counting while the write ran, the result is not counted.
    val own = st.ownBox ?: return st
    if (own.verdict != OwnBoxVerdict.COUNTING) return st
    val done = r as? WmsResult.LinkedScanDone
    // The server SKU id is preferred; the barcode stands in when there is no LinkedScanDone, so
    // two scans of one SKU give qty 2 and one SKU entry.
    val skuId = done?.scan?.skuId ?: barcode
    // Queued and written results both count; any other result leaves the count unchanged.
    return if (isQueued(r) || r.isWritten) {
        st.copy(
            ownBox = own.copy(
                countedQty = own.countedQty + 1,
                countedSkuIds = own.countedSkuIds + skuId,
            ),
        )
    } else {
        st
    }
}

/** Пересчёт закончен — отмечаем короб посчитанным. */
internal fun ReceiveWorkViewModel.finishCounting() {
    // Only a counting sheet can be finished.
    val own = _state.value.ownBox?.takeIf { it.verdict == OwnBoxVerdict.COUNTING } ?: return
    // The same label code identifies the box for the counted mark.
    val request = BoxAcceptRequest(own.code)
    // Unlike the other writes, markBoxCounted is called without the repeat token.
    write(
        op = BoxCountedOp(receiptId, request),
        what = ownBoxLabel(context, own.card),
        where = own.card.handlingUnitCode?.let { ourBox(it) }.orEmpty(),
        verb = context.getString(R.string.remark_state_done_title),
        next = { it },
        after = { s, r -> countedDoneAfter(s, r, own) },
    ) { repository.markBoxCounted(receiptId, request) }
}

/** Состояние после отметки «посчитан». */
private fun ReceiveWorkViewModel.countedDoneAfter(st: ReceiveWorkUiState, r: WmsResult, own: OwnBox): ReceiveWorkUiState {
    // The mark key uses the card's own kind, so pallets and boxes are kept apart.
    val mark = markKey(own.card.kind, own.card.boxCode)
    // cleaned is evaluated only on the branches that set a mark.
    fun cleaned() = st.boxMarks.filterValues { it != BoxMark.FRESH } - mark
    return when {
        // A queued mark shows the box as accepted locally and turns the sheet to ACCEPTED without
        // an operationId.
        isQueued(r) -> st.copy(
            ownBox = own.copy(verdict = OwnBoxVerdict.ACCEPTED),
            boxes = st.boxes.accept(
                own.card.boxCode, own.card.handlingUnitCode, isoNow(), boundByMe = true,
                kind = own.card.kind,
            ),
            boxMarks = cleaned() + (mark to BoxMark.QUEUED),
            beep = beep(BoxFeel.WRITTEN),
        )
        // applied: the server's unit code and acceptance time replace the card values.
        r is WmsResult.BoxCounted -> if (r.result.applied) {
            // The sheet is replaced by a new ACCEPTED card from the server, and the counting
            // fields are dropped.
            st.copy(
                boxes = st.boxes.accept(
                    own.card.boxCode, r.result.box.handlingUnitCode,
                    r.result.box.acceptedAt ?: isoNow(), boundByMe = true,
                    kind = own.card.kind,
                ),
                boxMarks = cleaned() + (mark to BoxMark.FRESH),
                ownBox = OwnBox(r.result.box, OwnBoxVerdict.ACCEPTED, own.code),
                beep = beep(BoxFeel.WRITTEN),
            )
        } else {
            // Короб уже принят раньше.
            st.copy(ownBox = OwnBox(r.result.box, OwnBoxVerdict.REPEAT, own.code), beep = beep(BoxFeel.REPEAT))
        }
        // Пустой короб принять нельзя.
        r is WmsResult.Conflict && r.code == CODE_BOX_EMPTY -> st.copy(
            error = context.getString(R.string.rcvb_counting_empty),
            stop = false,
            beep = beep(BoxFeel.DECISION),
        )
        else -> st.copy(ownBox = null, beep = beep(BoxFeel.DECISION))
    }
}

// ─── Повторный короб ─────────────────────────────────────────────────

/** Уже принятый короб снова в руках: следующий скан контейнера перепривязывает его. */
internal fun ReceiveWorkViewModel.boxToOther() {
    // Only a REPEAT plate can be sent elsewhere.
    val plate = _state.value.plate?.takeIf { it.verdict == BoxVerdict.REPEAT } ?: return
    // The held item has no qty given, and rebind makes the next handling unit scan send
    // confirmRebind = true.
    _state.update {
        it.copy(
            step = WorkStep.SCAN_WHERE,
            held = HeldItem(barcode = plate.code, displayName = boxLabel(context, plate.code)),
            plate = null,
            rebind = true,
        )
    }
}

/**
 * Clears the error and returns to the first step, dropping the hands, plate and swap and rebind
 * flags.
 */
internal fun ReceiveWorkViewModel.boxDismiss() {
    clearError()
    _state.update {
        it.copy(
            step = WorkStep.SCAN_WHAT,
            held = null,
            plate = null,
            notInList = false,
            swappedFrom = null,
            rebind = false,
        )
    }
}

/** Отмена последней операции из истории, которую ещё можно отменить. */
internal fun ReceiveWorkViewModel.undoLastBox() {
    // Reads the state once so that history and undoable come from the same snapshot.
    val s = _state.value
    // Picks the first history entry whose id is still undoable; nothing happens when there is
    // none.
    val operation = s.history.firstOrNull { it.id in s.undoable } ?: return
    undoRecord(operation)
}

/**
 * Sends a bind of the held box to a unit; next empties the hands at once, and the result is shown
 * by boxAfter.
 */
internal fun ReceiveWorkViewModel.bindBox(request: BoxBindRequest, what: String, where: String) {
    // The repeat token given by write is passed on to bindBox.
    write(
        op = BoxBindOp(receiptId, request),
        what = what,
        where = where,
        verb = context.getString(R.string.remark_state_done_title),
        next = {
            it.copy(
                step = WorkStep.SCAN_WHAT,
                held = null,
                notInList = false,
                swappedFrom = null,
                rebind = false,
            )
        },
        after = { s, r -> boxAfter(s, r, request.boxCode, where) },
    ) { repeatToken -> repository.bindBox(receiptId, request, repeatToken) }
}

/**
 * Folds a bind result into state: list, mark, result plate and beep.
 */
private fun ReceiveWorkViewModel.boxAfter(
    st: ReceiveWorkUiState,
    r: WmsResult,
    code: String,
    into: String,
): ReceiveWorkUiState {
    // Binds always use the box kind for the mark key.
    val mark = markKey("box", code)
    // known is the listed entry for this box, used for goods, old time and owner.
    val known = st.boxes?.byScan(code)
    // goods is null for an unlisted box.
    val goods = known?.let { boxGoods(context, it) }
    // cleaned drops all FRESH marks and this box's mark.
    fun cleaned() = st.boxMarks.filterValues { it != BoxMark.FRESH } - mark
    return when {
        // Привязка ушла в очередь: отмечаем короб принятым локально.
        isQueued(r) -> st.copy(
            boxes = st.boxes.accept(code, into, isoNow(), boundByMe = true),
            boxMarks = cleaned() + (mark to BoxMark.QUEUED),
            plate = null,
            beep = beep(BoxFeel.REPEAT),
        )
        // applied: the box is newly bound, so it is accepted at the server's unit with the current
        // time.
        r is WmsResult.BoxBound -> if (r.result.applied) {
            val bindActions = st.boxes.accept(code, r.result.handlingUnit.code, isoNow(), boundByMe = true)
            // The plate and beep say DONE only when the list is non-empty and every box in it has
            // acceptedAt.
            val allDone = bindActions != null && bindActions.isNotEmpty() && bindActions.all { it.acceptedAt != null }
            st.copy(
                boxes = bindActions,
                boxMarks = cleaned() + (mark to BoxMark.FRESH),
                plate = BoxPlate(
                    verdict = if (allDone) BoxVerdict.DONE else BoxVerdict.WRITTEN,
                    code = code,
                    into = r.result.handlingUnit.code,
                    goods = goods,
                ),
                beep = beep(if (allDone) BoxFeel.DONE else BoxFeel.WRITTEN),
            )
        } else {
            // Короб уже привязан: показываем, кем и когда.
            val holder = r.result.holder
            // The holder's unit is preferred for the plate; the unit from the result is the
            // fallback.
            val boxName = holder?.handlingUnitCode ?: r.result.handlingUnit.code
            // The time comes from the holder, else from the local entry; it may stay null, and
            // acceptedWords then gives no detail.
            val boundAt = holder?.boundAt ?: known?.acceptedAt
            // mine compares the holder's user id with userKey; without one it falls back to the
            // local entry, and then to true.
            val mine = holder?.boundByUserId?.let { it.toString() == userKey() }
                ?: known?.boundByMe ?: true
            // The box is marked accepted only if the local list did not already have it accepted.
            val bindActions = if (known?.acceptedAt == null) {
                st.boxes.accept(code, r.result.handlingUnit.code, boundAt ?: isoNow(), boundByMe = mine)
            } else {
                st.boxes
            }
            st.copy(
                boxes = bindActions,
                plate = BoxPlate(
                    BoxVerdict.REPEAT,
                    code,
                    boxName,
                    acceptedWords(context, boundAt, mine),
                    goods,
                ),
                beep = beep(BoxFeel.REPEAT),
            )
        }
        // Короб уже под другим контейнером — отмечаем его там, без перепривязки.
        st.question is Question.BoxBoundElsewhere -> {
            // When the state carries a bound-elsewhere question, the box is shown accepted at the
            // holder's unit without being rebound.
            val holder = st.question.holder
            val boxes = holder?.let { holderOut ->
                st.boxes.accept(
                    code,
                    holderOut.handlingUnitCode,
                    holderOut.boundAt ?: isoNow(),
                    boundByMe = holderOut.boundByUserId?.toString() == userKey(),
                ) ?: st.boxes
            } ?: st.boxes
            // The question is left in state; only the list and beep change here.
            st.copy(boxes = boxes, beep = beep(BoxFeel.DECISION))
        }
        else -> {
            // Отказ: короб ставится первым в списке, его прежние записи
            // (кроме паллет) убираются.
            val offLog = st.boxes?.let {
                // A rejected box goes first in the list; its other non-pallet entries with the
                // same box key are removed. A null list stays null.
                listOf((known ?: ReceiptBoxOut(boxCode = code)))
                    .plus(it.filterNot { box -> box.kind != "pallet" && boxKey(box.boxCode) == boxKey(code) })
            }
            // The box is marked REJECTED and the plate shows the refusal text.
            st.copy(
                boxes = offLog,
                boxMarks = cleaned() + (mark to BoxMark.REJECTED),
                plate = BoxPlate(
                    verdict = BoxVerdict.REJECTED,
                    code = code,
                    detail = refusal(r, context),
                    goods = goods,
                ),
                beep = beep(BoxFeel.DECISION),
            )
        }
    }
}

/** Подтверждение перепривязки короба к этому контейнеру. */
internal fun ReceiveWorkViewModel.confirmRebind() {
    // Acts only while the bound-elsewhere question is open.
    val ask = (_state.value.question as? Question.BoxBoundElsewhere) ?: return
    // The question is closed before the new bind is sent.
    _state.update { it.copy(question = null) }
    // The original request is resent with confirmRebind, so the server moves the box to this unit.
    bindBox(
        ask.request.copy(confirmRebind = true),
        what = boxLabel(context, ask.request.boxCode),
        where = ask.where,
    )
}

/**
 * A null sheet closes any open box sheet.
 */
internal fun ReceiveWorkViewModel.openBoxSheet(sheet: BoxSheet?) {
    _state.update { it.copy(boxSheet = sheet) }
}
