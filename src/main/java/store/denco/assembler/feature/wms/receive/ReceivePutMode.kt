/*
 * Handles scans and button actions in the receiving PUT flow, where goods go either into an open
 * container target or onto a shelf. A scan enters putScan, which does one of four things: it bumps
 * or holds an item, opens a target through putUnit and openTarget, or sends a write through
 * putWrite. putWrite uses putAdjust instead when an adjustment is active, and both end in
 * putCommit. putCommit applies the write locally through write, and putAfter then reconciles the
 * backend answer, either keeping the write or rolling it back. All functions share the view
 * model's _state, mainly its put part: target, last barcode, skus cache, writes journal and plate.
 * undoPut reverses the newest entry of put.writes, and onPutQueueDrained clears queued marks once
 * the outbox has emptied.
 */
package store.denco.assembler.feature.wms.receive

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.crpt.crptGtinForms
import store.denco.assembler.data.outbox.InventoryAdjustOp
import store.denco.assembler.data.outbox.LinkedScanOp
import store.denco.assembler.data.outbox.OutboxOp
import store.denco.assembler.data.outbox.isQueued
import store.denco.assembler.data.scan.ScanClass
import store.denco.assembler.data.scan.classifyScan
import store.denco.assembler.data.scan.normalizeScan
import store.denco.assembler.data.wms.LinkedScanRequest
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.linkedScan
import store.denco.assembler.data.wms.operationId
import store.denco.assembler.data.wms.refusal
import store.denco.assembler.data.wms.undoReceivingOperation
import store.denco.assembler.feature.wms.stock.identityOf
import java.util.UUID

/** PUT-поток: режим PUT либо клиентская приёмка в режиме, который кладёт товар. */
val ReceiveWorkUiState.putFlow: Boolean
    get() = mode == ReceiveMode.PUT || client != null && mode.putsGoods

/** Скан в PUT-потоке: товар, контейнер (ID), адрес или прочее. */
internal fun ReceiveWorkViewModel.putScan(raw: String, cls: ScanClass, s: ReceiveWorkUiState) {
    // An open bind sheet takes precedence: the scan goes to putBindScan and nothing below runs.
    if (s.put.bindSheet != null) { putBindScan(raw); return }
    // A pending unid state likewise diverts every scan to unidScan before any classification is
    // used.
    if (s.unid != null) {
        unidScan(raw)
        return
    }
    // Only SKU candidates and marking codes count as goods; every other class falls through to the
    // unit, location and supplier-box branches.
    val identifying = cls == ScanClass.SKU_CANDIDATE || cls == ScanClass.MARKING_CODE
    val put = s.put
    val held = s.held
    // Every scan that gets this far clears the surplus confirmation, so the two-press confirm in
    // putSurplus only holds if no scan comes between the presses.
    _state.update {
        it.copy(put = it.put.copy(confirmSurplus = false))
    }
    // Тот же ШК, что в руках → +1.
    if (identifying && held != null && raw == held.barcode) {
        _state.update {
            it.copy(
                held = held.copy(qty = held.qty + 1),
                beep = beep(BoxFeel.REPEAT),
                put = it.put.copy(plate = PutPlate(verdict = PutVerdict.HAND, barcode = raw, qty = held.qty + 1)),
            )
        }
        return
    }
    // A different goods barcode while something is in hands is refused; the held item stays, and
    // the plate names it with its qty.
    if (identifying && held != null) {
        putPlate(
            PutPlate(
                verdict = PutVerdict.ERROR,
                text = context.getString(R.string.rcv_held_scan_shelf_for_them, held.displayName, held.qty),
            ), BoxFeel.DECISION,
        )
        return
    }
    // ШК не из этой приёмки (вне корректировки) — отказ сразу, до резолва.
    if (identifying && s.adjust == null && put.notInReceipt(raw)) {
        putPlate(
            PutPlate(verdict = PutVerdict.NOT_IN_RECEIPT, barcode = raw),
            BoxFeel.FOREIGN,
        )
        return
    }
    // ШК товара при открытой цели: пишем сразу, резолв SKU — в фоне.
    if (identifying && put.target != null) {
        putIdentify(raw)
        putWrite(raw, 1, put.target, null, null)
        return
    }
    // ШК товара без цели → в руки, ждём адрес или ID.
    if (identifying) {
        // The item goes into hands with qty 1, and the step switches to waiting for a location or
        // a unit.
        _state.update {
            it.copy(
                step = WorkStep.SCAN_WHERE,
                held = HeldItem(raw, itemLabel(context, raw)),
                beep = beep(BoxFeel.SWAP),
                put = it.put.copy(plate = PutPlate(verdict = PutVerdict.HAND, barcode = raw, qty = 1)),
            )
        }
        // Both resolves run: identify for the general item and putIdentify for the put.skus cache.
        identify(raw)
        putIdentify(raw)
        return
    }
    // ID → открыть цель
    if (cls == ScanClass.HANDLING_UNIT) { putUnit(raw, s); return }
    // Адрес при товаре в руках → запись на полку
    if (cls == ScanClass.LOCATION && held != null) {
        // withLocation resolves the scan into a TargetLocation. The held barcode and qty are then
        // written to that shelf, and hands is passed on so putCommit's second state lambda can put
        // the item back.
        withLocation(raw) { where -> putWrite(held.barcode, held.qty, null, where, held) }; return
    }
    // Адрес при открытой цели — ошибка.
    if (cls == ScanClass.LOCATION && put.target != null) {
        // A shelf scan while a target is open is refused; the plate shows the target's short code.
        putPlate(PutPlate(verdict = PutVerdict.ERROR, text = context.getString(R.string.rcvput_shelf_while_sticky, putShort(put.target.code))), BoxFeel.DECISION); return
    }
    // A shelf scan with nothing held and no target open only tells the user to scan an item first.
    if (cls == ScanClass.LOCATION) { putPlate(PutPlate(verdict = PutVerdict.ERROR, text = context.getString(R.string.rcv_shelf_scan_item_first)), BoxFeel.DECISION); return }
    // Короб поставщика в приёмке без клиента.
    if (cls == ScanClass.SUPPLIER_BOX && s.client == null) {
        putPlate(PutPlate(verdict = PutVerdict.CLIENT_BOX, barcode = raw), BoxFeel.REPEAT); return
    }
    // Any other scan gets an error text chosen by its class.
    putPlate(PutPlate(verdict = PutVerdict.ERROR, text = notItemText(context, cls)), BoxFeel.DECISION)
}

/** Показать плашку и подать сигнал. */
private fun ReceiveWorkViewModel.putPlate(plate: PutPlate, feel: BoxFeel) = _state.update {
    // Only the plate and the beep change; held, step and target stay as they are.
    it.copy(put = it.put.copy(plate = plate), beep = beep(feel))
}

/** Скан контейнера: найти ID на бэке и открыть его целью. */
private fun ReceiveWorkViewModel.putUnit(raw: String, s: ReceiveWorkUiState) = resolving {
    // This code serves only the offline target and the not-found plate. The lookup below uses the
    // full normalized scan, prefix included.
    val code = putCode(raw) ?: normalizeScan(raw).removePrefix("HU:")
    val normalized = normalizeScan(raw)
    when (val r = repository.handlingUnitByCode(normalized)) {
        is WmsResult.HandlingUnitLoaded -> {
            val unit = r.unit
            // isPalletHu gets the backend type here; offline it gets null and has to decide from
            // the code alone.
            val pallet = isPalletHu(unit.huType, unit.code)
            // Only non-pallet units tied to another receipt are refused. Pallets, units without a
            // receipt, and any unit when receiptId is empty all pass. An online target carries the
            // backend id and qtyTotal.
            when {
                // Не палета, привязанная к другой приёмке — отказ.
                !pallet && receiptId.isNotEmpty() && unit.receiptId != null && unit.receiptId != receiptId -> putPlate(
                    PutPlate(verdict = PutVerdict.REFUSED, into = unit.code, text = context.getString(R.string.rcvput_other_receipt)),
                    BoxFeel.DECISION,
                )
                else -> openTarget(PutTarget(unit.code, pallet, unit.id, unit.qtyTotal))
            }
        }
        // Офлайн: в корректировке — пересканировать, иначе цель по коду из скана.
        is WmsResult.Offline -> when {
            // Adjustments need a backend huId, and putAdjust refuses containers without one, so
            // the user is asked to rescan. Otherwise the target opens from the scanned code with a
            // null huId, which putWrite sends as a new container.
            s.adjust != null -> showError(context.getString(R.string.rcv_offline_rescan), true)
            else -> openTarget(PutTarget(code, isPalletHu(null, code)))
        }
        else -> putPlate(PutPlate(verdict = PutVerdict.REFUSED, into = code, text = context.getString(R.string.rcv_unit_not_found)), BoxFeel.DECISION)
    }
}

/** Открыть цель. Товар в руках → сразу запись; иначе сменить цель, если она другая. */
internal fun ReceiveWorkViewModel.openTarget(t: PutTarget) {
    val s = _state.value
    val target = s.put.target
    // A held item takes priority: it is written straight to t. put.target is then set by the
    // write's local apply, not by this function.
    if (s.held != null) { putWrite(s.held.barcode, s.held.qty, t, null, s.held); return }
    // Rescanning the open target changes nothing: no plate and no beep.
    if (target?.code == t.code) return
    // The verdict is SWAPPED if a target was open and OPENED if not. prevQty keeps the old
    // target's count, and last is reset so putMore cannot repeat the old barcode on the new
    // target.
    _state.update {
        it.copy(
            put = it.put.copy(
                target = t,
                last = null,
                plate = PutPlate(
                    verdict = if (target != null) PutVerdict.SWAPPED else PutVerdict.OPENED,
                    into = t.code,
                    prev = target?.code,
                    prevQty = it.put.targetQty,
                ),
            ),
            beep = beep(BoxFeel.REPEAT),
        )
    }
}

/** Записать товар на цель или полку; в режиме корректировки — корректировкой остатка. */
internal fun ReceiveWorkViewModel.putWrite(barcode: String, qty: Int, target: PutTarget?, shelf: TargetLocation?, hands: HeldItem?) {
    val current = _state.value
    // When an adjustment choice is active, every write goes through putAdjust and no linked scan
    // is built.
    current.adjust?.let { putAdjust(barcode, qty, target, shelf, hands, it); return }
    // Причина излишка задана → add_line, иначе reject.
    val surplus = current.surplusReason
    val where = shelf?.locationId
    val targetId = target?.huId
    // newContainer is filled only for a target that has no huId, which happens when it was opened
    // offline. Online targets are sent by huId alone.
    val newContainer = target?.takeIf { it.huId == null }?.code
    // A fresh UUID for each write makes every request distinct, even for the same barcode.
    val clientUuid = UUID.randomUUID().toString()
    val request = LinkedScanRequest(barcode, qty, where, targetId, newContainer, clientUuid, if (surplus != null) "add_line" else "reject", surplus?.name)
    val operation = LinkedScanOp(receiptId, request)
    // knownSku stays null if putIdentify has not yet resolved this barcode.
    val knownSku = current.put.skus[barcode]?.id
    putCommit(operation, barcode, qty, target, shelf, hands, adjust = false, skuId = knownSku) { operationKey ->
        repository.linkedScan(receiptId, request, operationKey)
    }
}

/** Корректировка остатка: нужен владелец и SKU (из put.skus либо резолвом по ШК). */
private fun ReceiveWorkViewModel.putAdjust(barcode: String, qty: Int, target: PutTarget?, shelf: TargetLocation?, hands: HeldItem?, choice: AdjustChoice) {
    // The owner comes from the client, or else from session.owners. If there is none, an error is
    // shown and nothing is written.
    val owner = (_state.value.client ?: session.owners[receiptId])?.companyId ?: run {
        showError(context.getString(R.string.stk_adjust_no_owner), true); return
    }
    // Контейнер без ID на бэке — пересканировать.
    if (target != null && target.huId == null) {
        showError(context.getString(R.string.rcv_offline_rescan), true)
        return
    }
    resolving {
        // The cache is tried first. Otherwise the barcode and then its GTIN forms are resolved in
        // order, and the first SKU found wins.
        var skuId = _state.value.put.skus[barcode]?.id
        if (skuId == null) {
            skuId = (listOf(barcode) + crptGtinForms(barcode))
                .firstNotNullOfOrNull { (repository.resolveSkuByBarcode(it) as? WmsResult.SkuResolved)?.sku?.id }
        }
        // An unresolved SKU shows the UNKNOWN plate; nothing is written and the held item stays
        // untouched.
        val skuResolved = skuId ?: run {
            putPlate(PutPlate(verdict = PutVerdict.UNKNOWN, barcode = barcode), BoxFeel.DECISION); return@resolving
        }
        // Without a shelf, the target is used as a container location. If there is neither, the
        // function returns with no plate at all.
        val loc = shelf ?: run {
            if (target != null) TargetLocation(target.code, putShort(target.code), huId = target.huId, code = target.code, container = true) else return@resolving
        }
        val request = adjustRequest(skuResolved, qty, owner, choice, loc)
        putCommit(InventoryAdjustOp(request), barcode, qty, target, shelf, hands, adjust = true, skuId = skuResolved) { operationKey ->
            repository.adjustInventory(request, operationKey)
        }
    }
}

/** Общая часть записи: локальное применение, отправка (или очередь) и разбор ответа. */
private fun ReceiveWorkViewModel.putCommit(
    operation: OutboxOp, barcode: String, qty: Int,
    target: PutTarget?, shelf: TargetLocation?, hands: HeldItem?,
    adjust: Boolean, skuId: String?, call: suspend (String) -> WmsResult,
) {
    // This is captured before the write because the local apply overwrites put.target with the
    // written target.
    val prevTarget = _state.value.put.target // цель до записи — для отката при отказе
    // where is the key that put.add, mark and the undo use. It is "→ code" for a target, the shelf
    // display code for a shelf, and empty when there is neither.
    val where = if (target != null) "→ ${putShort(target.code)}" else shelf?.displayCode.orEmpty()
    // The label prefers the cached SKU variant, then the held item's name, then itemLabel.
    val label = _state.value.put.skus[barcode]?.identity?.variant
        ?: hands?.displayName ?: itemLabel(context, barcode)
    // record.id becomes the write's id; putAfter and undoPut use it to find this entry.
    val record = PutWrite(
        id = UUID.randomUUID().toString(), barcode = barcode, qty = qty,
        target = target?.code, where = where, adjust = adjust, skuId = skuId,
    )
    write(
        operation,
        "$label ×$qty",
        (if (target != null) putShort(target.code) else null)
            ?: shelf?.displayCode
            ?: "",
        context.getString(R.string.remark_state_done_title),
        { s ->
            val added = s.put.add(target?.code, barcode, qty, where, System.currentTimeMillis())
            // На плашке — фактическое количество на цели после записи.
            val liveQty = target?.let { t -> added.contents[t.code]?.firstOrNull { it.barcode == barcode }?.qty } ?: qty
            val newPlate = PutPlate(verdict = PutVerdict.WRITTEN, barcode = barcode, qty = liveQty, into = target?.code ?: shelf?.displayCode, shelf = target == null, crpt = classifyScan(barcode) == ScanClass.MARKING_CODE)
            s.copy(
                step = WorkStep.SCAN_WHAT,
                held = null,
                target = shelf ?: target?.let { t ->
                    TargetLocation(t.code, putShort(t.code), huId = t.huId, code = t.code, container = true)
                } ?: s.target,
                surplusReason = null,
                beep = beep(BoxFeel.WRITTEN),
                put = added.copy(
                    target = target ?: added.target,
                    last = if (target != null) barcode else added.last,
                    plate = newPlate, writes = added.writes + record, touchedSku = skuId ?: added.touchedSku,
                ),
            )
        },
        shelf?.longName ?: (if (target != null) putShort(target.code) else null) ?: "",
        qty,
        { s ->
            if (hands != null) s.copy(step = WorkStep.SCAN_WHERE, held = hands) else s
        },
        adjust = adjust,
        after = { st, r -> putAfter(st, r, record, prevTarget, target, shelf) },
        id = record.id,
        call = call,
    )
}

/** Разбор ответа бэка на запись. */
private fun ReceiveWorkViewModel.putAfter(st: ReceiveWorkUiState, r: WmsResult, w: PutWrite, prev: PutTarget?, target: PutTarget?, shelf: TargetLocation?): ReceiveWorkUiState {
    val put = st.put
    // When queued, the local counts stay and queuedPcs grows by w.qty. The plate becomes QUEUED
    // only if it still shows WRITTEN for the same barcode, so a newer plate is not overwritten.
    if (isQueued(r)) {
        // В очереди: помечаем позицию и запись; плашку меняем, только если она об этой записи.
        val filed = put.mark(w.target, w.barcode, w.where, BoxMark.QUEUED)
        val marked = put.writes.map { if (it.id == w.id) it.copy(queued = true) else it }
        val plate = put.plate.takeIf { put.plate?.barcode == w.barcode && put.plate?.verdict == PutVerdict.WRITTEN }
            ?.copy(verdict = PutVerdict.QUEUED) ?: put.plate
        return st.copy(put = filed.copy(writes = marked, queuedPcs = put.queuedPcs + w.qty, plate = plate))
    }
    val linked = r as? WmsResult.LinkedScanDone
    // Код уже принят ранее — откатываем локальную запись.
    if (linked?.scan?.alreadyReceived == true) {
        val duplicate = put.add(w.target, w.barcode, -w.qty, w.where, System.currentTimeMillis())
        val writes = put.writes - w
        return st.copy(
            put = duplicate.copy(writes = writes, plate = PutPlate(verdict = PutVerdict.CRPT_REPEAT, barcode = w.barcode)),
            step = WorkStep.SCAN_WHAT,
            held = null,
            over = null,
            beep = beep(BoxFeel.REPEAT),
        )
    }
    // On a written answer the counts stay. The operation id saved here is what undoPut needs,
    // taken from transactionId for AdjustOk or operationId() otherwise, and withLine applies the
    // backend's received qty to the line.
    if (r.isWritten) {
        // Записано: сохраняем ключ операции в записи — по нему работает отмена.
        val received = linked?.scan
        val committed = r as? WmsResult.AdjustOk
        val opId = committed?.out?.transactionId ?: r.operationId()
        val withReceived = put.withLine(received?.skuId ?: w.skuId, received?.receivedQty)
        val writes = put.writes.map { if (it.id == w.id) it.copy(operationId = opId, skuId = received?.skuId ?: it.skuId) else it }
        return st.copy(put = withReceived.copy(writes = writes, touchedSku = received?.skuId ?: put.touchedSku))
    }
    // ШК не найден (не корректировка) — откат записи.
    if (r is WmsResult.NotFound && !w.adjust) {
        val shifted = put.add(w.target, w.barcode, -w.qty, w.where, System.currentTimeMillis(), BoxMark.REJECTED)
        return st.copy(
            put = shifted.copy(writes = put.writes - w, plate = PutPlate(
                verdict = PutVerdict.NOT_FOUND, barcode = w.barcode, bindTarget = target, bindShelf = shelf,
            )),
            step = WorkStep.SCAN_WHAT,
            held = null,
            over = null,
            beep = beep(BoxFeel.DECISION),
        )
    }
    // A mismatch is found by looking for the localized "not in receipt" text inside the refusal
    // message.
    val msg = refusal(r, context)
    val name = context.getString(R.string.protocol_receiving_not_in_receipt)
    val mismatch = name in msg // отказ «не из этой приёмки»
    // Example: target A is open, a held item is written to B and refused. put.target goes back to
    // A, and the plate shows REFUSED into B with prev A.
    val newTarget = w.target.takeIf { it != null && it != prev?.code } // запись шла на другую цель
    // Every other refusal reverses the local add under the same target and where, marked REJECTED.
    val shifted = put.add(w.target, w.barcode, -w.qty, w.where, System.currentTimeMillis(), BoxMark.REJECTED)
    // The plate is chosen in this order: not in receipt, then a refused switch of target, then a
    // plain error.
    val plate = when {
        mismatch -> PutPlate(verdict = PutVerdict.NOT_IN_RECEIPT, barcode = w.barcode)
        newTarget != null -> PutPlate(verdict = PutVerdict.REFUSED, into = newTarget, prev = prev?.code, text = msg)
        else -> PutPlate(verdict = PutVerdict.ERROR, barcode = w.barcode, text = msg)
    }
    // Held and step are kept unless the answer was a mismatch.
    return st.copy(
        put = shifted.copy(writes = put.writes - w, plate = plate, target = if (newTarget != null) prev else put.target),
        held = if (mismatch) null else st.held,
        step = if (mismatch) WorkStep.SCAN_WHAT else st.step,
        over = null,
        beep = beep(if (mismatch) BoxFeel.FOREIGN else BoxFeel.DECISION),
    )
}

/** Резолв SKU по ШК (и по GTIN-формам кода маркировки) в фоне. */
internal fun ReceiveWorkViewModel.putIdentify(barcode: String) {
    // Barcodes already cached are skipped. A barcode with no resolvable form adds no entry, so it
    // is tried again on the next scan.
    if (_state.value.put.skus.containsKey(barcode)) return
    viewModelScope.launch {
        val sku = (listOf(barcode) + crptGtinForms(barcode))
            .firstNotNullOfOrNull { (repository.resolveSkuByBarcode(it) as? WmsResult.SkuResolved)?.sku }
            ?: return@launch
        // The identity is stored under the raw scanned barcode, not under the form that resolved.
        val identity = identityOf(
            sku.skuCode, sku.name, sku.variantToken,
            sku.baseArticle, barcode, sku.imageUrl,
        )
        _state.update {
            it.copy(put = it.put.copy(skus = it.put.skus + (barcode to PutSku(sku.id, identity))))
        }
    }
}

/** Строки приёмки для PUT. Не загрузились — выставляем флаг. */
internal fun ReceiveWorkViewModel.loadPutLines() {
    // Without a receipt id no request is made, and linesFailed keeps its value.
    if (receiptId.isEmpty()) return
    viewModelScope.launch {
        val result = repository.receiptDetail(receiptId)
        _state.update {
            // Any other result sets linesFailed and keeps the lines already loaded.
            if (result !is WmsResult.ReceiptDetail) return@update it.copy(put = it.put.copy(linesFailed = true))
            val lines = result.receipt.lines
            // A successful load resets queuedPcs to 0 and takes expected and unidentified from the
            // session, with unidentified defaulting to 0.
            it.copy(put = it.put.copy(
                lines = lines,
                linesFailed = false,
                expected = session.titles[receiptId]?.expectedQty,
                queuedPcs = 0,
                unidentified = session.unidentified[receiptId] ?: 0,
            ))
        }
    }
}

/** Очередь опустела: снять отметки QUEUED и перечитать строки приёмки. */
fun ReceiveWorkViewModel.onPutQueueDrained() {
    // If nothing is queued, there is no state change and no reload.
    if (_state.value.put.writes.none { it.queued }) return
    _state.update {
        // Each queued write's mark is cleared by mark with null, and then every queued flag is
        // reset.
        val filed = it.put.writes.filter { w -> w.queued }.fold(it.put) { p, w -> p.mark(w.target, w.barcode, w.where, null) }
        it.copy(put = filed.copy(writes = filed.writes.map { w -> w.copy(queued = false) }))
    }
    // The receipt lines are read again so the counts match the backend.
    loadPutLines()
}

/** Освободить текущую цель. Нет цели — ничего не меняется. */
fun ReceiveWorkViewModel.releasePut() =
    _state.update {
        // Without a target the state is returned untouched, with no plate.
        val target = it.put.target ?: return@update it
        // Releasing leaves any held item alone; the plate shows the released target's count.
        it.copy(put = it.put.copy(target = null, last = null, plate = PutPlate(verdict = PutVerdict.RELEASED, qty = it.put.targetQty, into = target.code)))
    }

/** Добавить N: к товару в руках, либо записать ещё N последнего ШК на открытую цель. */
fun ReceiveWorkViewModel.putMore(n: Int) {
    // Zero or negative amounts are ignored.
    if (n < 1) return
    val s = _state.value
    val held = s.held
    val last = s.put.last
    when {
        // A held item only grows; nothing is written until a location or unit is scanned.
        held != null ->
            _state.update { it.copy(held = held.copy(qty = held.qty + n), put = it.put.copy(plate = PutPlate(verdict = PutVerdict.HAND, barcode = held.barcode, qty = held.qty + n))) }
        // Otherwise n more of the last barcode are written to the open target. With neither,
        // nothing happens.
        last != null && s.put.target != null -> putWrite(last, n, s.put.target, null, null)
    }
}

/** Количество текущей серии: товар в руках, иначе строка последнего ШК. */
fun ReceiveWorkUiState.putSeries(): Int? =
    held?.qty
        ?: (put.last?.let { last -> put.rows.firstOrNull { it.barcode == last } }?.qty)

/** Отложить товар из рук. */
fun ReceiveWorkViewModel.putSetAside() =
    _state.update {
        // Setting aside drops the held item, the surplus reason, the plate and the confirmation.
        it.copy(
            step = WorkStep.SCAN_WHAT,
            held = null,
            chip = ChipData(context.getString(R.string.rcv_set_aside), null),
            surplusReason = null,
            put = it.put.copy(plate = null, confirmSurplus = false),
        )
    }

/** Излишек по плашке «не из приёмки»: первое нажатие — подтверждение, второе — запись
 * с причиной UNLISTED на цель либо в руки. */
fun ReceiveWorkViewModel.putSurplus() {
    val s = _state.value
    // This works only while the plate is NOT_IN_RECEIPT and carries a barcode; otherwise it does
    // nothing.
    val barcode = s.put.plate
        ?.takeIf { it.verdict == PutVerdict.NOT_IN_RECEIPT }
        ?.barcode ?: return
    // The first press only arms the confirmation.
    if (!s.put.confirmSurplus) {
        _state.update { it.copy(put = it.put.copy(confirmSurplus = true)) }
        return
    }
    // The reason is put into state before putWrite because putWrite reads it from _state. The
    // local apply in putCommit clears it again.
    _state.update { it.copy(surplusReason = DiscrepancyReason.UNLISTED, put = it.put.copy(confirmSurplus = false)) }
    val target = s.put.target
    // If the snapshot had an open target, 1 piece is written at once. Otherwise the item goes into
    // hands, and UNLISTED stays set until it is written or set aside.
    if (target != null) { putWrite(barcode, 1, target, null, null); return }
    _state.update {
        it.copy(
            step = WorkStep.SCAN_WHERE,
            held = HeldItem(barcode, itemLabel(context, barcode)),
            put = it.put.copy(plate = PutPlate(verdict = PutVerdict.HAND, barcode = barcode, qty = 1)),
        )
    }
}

/** Закрыть плашку и подтверждение излишка. */
fun ReceiveWorkViewModel.putDismiss() {
    // Dismissing also clears over, not only the plate.
    _state.update {
        it.copy(
            over = null,
            put = it.put.copy(plate = null, confirmSurplus = false),
        )
    }
}

/** Отменить последнюю запись: из очереди — снять, иначе операцией бэка. Успех отмечается
 * в журнале, отказ — на плашке. */
fun ReceiveWorkViewModel.undoPut() {
    // Only the newest journal entry can be undone; with an empty journal nothing happens.
    val last = _state.value.put.writes.lastOrNull() ?: return
    viewModelScope.launch {
        val applied = when {
            // A queued write is claimed from the outbox and, if claimed, marked done. A failed
            // claim leaves applied false.
            last.queued -> {
                val dequeued = outbox.claim(last.id)
                if (dequeued) outbox.done(last.id)
                dequeued
            }
            // A write with no stored operation id cannot be undone on the backend.
            last.operationId == null -> false
            // Adjustments are undone by a generic operation undo with a fresh UUID key.
            last.adjust -> repository.undoOperation(
                last.operationId,
                null,
                UUID.randomUUID().toString(),
            ) is WmsResult.OperationUndone
            else -> {
                // A refused receiving undo shows its reason and returns before the offline message
                // below.
                val undo = repository.undoReceivingOperation(last.operationId)
                if (undo !is WmsResult.UndoDone) {
                    putPlate(PutPlate(verdict = PutVerdict.ERROR, text = context.getString(R.string.rcv_cannot_undo, refusal(undo, context))), BoxFeel.DECISION)
                    return@launch
                }
                true
            }
        }
        // Every other failure, including a write that was never confirmed, shows the offline
        // message.
        if (!applied) {
            putPlate(PutPlate(verdict = PutVerdict.ERROR, text = context.getString(R.string.rcv_offline_not_undone)), BoxFeel.DECISION)
            return@launch
        }
        // The shift log is marked first, then the local counts are reversed.
        shiftLog.markUndone(last.id)
        _state.update {
            // Фактическое количество на цели после отмены.
            val after = it.put.add(last.target, last.barcode, -last.qty, last.where, System.currentTimeMillis(), null)
            // newQty falls back to 0 when no row is found, as for a write with no target.
            val newQty = after.contents[last.target]?.firstOrNull { row -> row.barcode == last.barcode }?.qty ?: 0
            // A queued write lowers queuedPcs, never below 0; a confirmed write subtracts from its
            // SKU's line.
            val rolled = if (last.queued) {
                after.copy(queuedPcs = (after.queuedPcs - last.qty).coerceAtLeast(0))
            } else {
                after.lineDelta(last.skuId, -last.qty)
            }
            it.copy(put = rolled.copy(
                writes = after.writes - last,
                plate = PutPlate(verdict = PutVerdict.UNDONE, barcode = last.barcode, qty = newQty, into = last.target, prevQty = last.qty),
            ), beep = beep(BoxFeel.REPEAT))
        }
    }
}
