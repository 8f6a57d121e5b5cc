/*
 * Routes receiving scans in pallet mode and unpack mode, and builds the labels, adjust requests
 * and shift-log records those modes use. A scan reaches palletScan or unpackScan together with its
 * class and a state snapshot. Each branch then does one of three things: shows an error, updates
 * _state directly, or hands an operation to write together with an optimistic next state, a server
 * call and reducers that run after the result. In pallet mode a PALLET unit becomes the open
 * holder, boxes are held or packed onto it, and a location scan places either the item in hand or
 * the open pallet. The packed counter rises optimistically, is rolled back by packedAfter, and is
 * re-derived by recountPallet from server children plus queued operations.
 */
package store.denco.assembler.feature.wms.receive

import android.content.Context
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.offline.StockOperation
import store.denco.assembler.data.outbox.BoxAcceptOp
import store.denco.assembler.data.outbox.PackUnitOp
import store.denco.assembler.data.outbox.PlaceUnitOp
import store.denco.assembler.data.outbox.TakeOutOp
import store.denco.assembler.data.outbox.isQueued
import store.denco.assembler.data.scan.ScanClass
import store.denco.assembler.data.scan.normalizeScan
import store.denco.assembler.data.scan.normalizeSupplierBox
import store.denco.assembler.data.wms.BoxAcceptRequest
import store.denco.assembler.data.wms.HandlingUnitOut
import store.denco.assembler.data.wms.HuPackRequest
import store.denco.assembler.data.wms.HuPlaceRequest
import store.denco.assembler.data.wms.InventoryAdjustRequest
import store.denco.assembler.data.wms.ReceiptBoxCardOut
import store.denco.assembler.data.wms.TakeOutRequest
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.acceptBox
import store.denco.assembler.data.wms.packHandlingUnit
import store.denco.assembler.data.wms.placeHandlingUnit
import store.denco.assembler.data.wms.receiptBoxByCode
import store.denco.assembler.data.wms.refusal
import store.denco.assembler.data.wms.takeOut
import store.denco.assembler.data.wms.undoReceivingOperation
import store.denco.assembler.feature.wms.stock.identityOf

// ── паллетный режим ───────────────────────────────────────────────────────────

internal fun ReceiveWorkViewModel.palletScan(raw: String, cls: ScanClass, s: ReceiveWorkUiState) {
    val holder = s.holder
    val held = s.held
    when {
        // Своя этикетка коробки: сначала ищем карточку приёмки по коду.
        cls == ScanClass.HANDLING_UNIT && held == null && ownLabelCode(raw) != null -> {
            palletOwnLabelScan(raw, s)
        }
        // Прочие единицы — поиск единицы по штрихкоду.
        cls == ScanClass.HANDLING_UNIT -> withUnit(
            raw,
            context.getString(R.string.rcvp_not_found, normalizeScan(raw)),
        ) { unit -> onPalletUnit(unit) }
        // An item in hand is placed before the open pallet is considered, so a location scan while
        // holding a box places that box, not the pallet.
        cls == ScanClass.LOCATION && held != null -> placeUnit(held, raw)
        // An open pallet with nothing packed and zero quantity is refused; with packed 0 but
        // holder.qty 5 (a loose pallet) the scan falls through to placeUnit.
        cls == ScanClass.LOCATION && holder != null && s.packed == 0 && holder.qty == 0 ->
            showError(context.getString(R.string.rcv_pallet_empty))
        cls == ScanClass.LOCATION && holder != null -> placeUnit(holder, raw)
        cls == ScanClass.LOCATION -> showError(
            context.getString(R.string.rcv_place_scan_unit_first),
        )
        // Supplier boxes and any other class cannot be handled in pallet mode and only produce an
        // error.
        cls == ScanClass.SUPPLIER_BOX ->
            showError(context.getString(R.string.rcv_client_box_not_on_pallet))
        else ->
            showError(context.getString(R.string.rcv_item_not_on_pallet))
    }
}

/** Единица в паллетном режиме: паллета открывается, коробка берётся в руку или укладывается на открытую паллету. */
internal fun ReceiveWorkViewModel.onPalletUnit(unit: HandlingUnitOut) {
    val s = _state.value
    val open = s.holder
    // The type is compared ignoring case, so "pallet" and "PALLET" both open a pallet.
    val isPallet = unit.huType.equals("PALLET", ignoreCase = true)
    val id = unit.id
    // Built once before branching: it becomes the holder when the unit is a pallet and the item in
    // hand otherwise.
    val held = HeldItem(unit.barcode, huLabel(context, unit.huType, unit.code), id, qty = unit.qtyTotal)
    when {
        // Rescanning the pallet that is already open only reports it; no state changes.
        isPallet && open?.id == id -> showError(context.getString(R.string.rcv_pallet_already))

        // Any other pallet replaces the open one, and its packed counter starts from the server's
        // childrenCount.
        isPallet -> {
            _state.update {
                it.copy(
                    step = WorkStep.SCAN_NEXT,
                    held = null,
                    holder = held,
                    packed = unit.childrenCount,
                    pallet = PalletCard(code = huCode(unit.code), location = unit.locationCode, owner = unit.ownerName),
                )
            }
            loadPallet()
            // Коробка, что была в руке, сразу ложится на открытую паллету.
            s.held?.let { packOnPallet(it) }
        }

        // With no open pallet the unit simply goes into the hand and the step waits for a
        // location.
        open == null -> _state.update {
            it.copy(step = WorkStep.SCAN_WHERE, held = held)
        }

        // Уже лежит на этой паллете.
        unit.parentId == open.id ->
            _state.update {
                it.copy(
                    beep = beep(BoxFeel.REPEAT),
                    palletNote = PalletNote.Repeat(huCode(unit.code)),
                )
            }

        // A parent other than the open pallet triggers a question instead of a silent repack.
        unit.parentId != null -> askOtherPallet(held, unit.parentId)

        else -> packOnPallet(held)
    }
}

/** Коробка лежит на другой паллете — спрашиваем, что делать. */
private fun ReceiveWorkViewModel.askOtherPallet(box: HeldItem, parentId: String) {
    // If the parent lookup fails, the question is still asked, with a null code and location.
    resolving {
        val unit = (repository.handlingUnit(parentId) as? WmsResult.HandlingUnitLoaded)?.unit
        _state.update {
            it.copy(
                question = OnOtherPallet(box, unit?.code?.let { code -> huCode(code) }, unit?.locationCode),
                beep = beep(BoxFeel.DECISION),
            )
        }
    }
}

internal fun ReceiveWorkViewModel.packOnPallet(box: HeldItem) {
    // Without an open pallet nothing is packed.
    val pallet = _state.value.holder ?: return
    markMine(box.barcode, box.qty)
    // next bumps packed by one before the server answers and clears placed, because the pallet
    // changed after any earlier placement.
    pack(box, pallet, next = {
        it.copy(
            step = WorkStep.SCAN_NEXT,
            packed = it.packed + 1,
            beep = beep(BoxFeel.WRITTEN),
            pallet = it.pallet?.copy(placed = false),
        )
    })
}

/** Откат счётчика упакованного, если сервер не записал и операция не ушла в очередь. */
internal fun packedAfter(st: ReceiveWorkUiState, palletId: String, r: WmsResult): ReceiveWorkUiState {
    // Example: packed 3, result neither queued nor written, same pallet still open gives 2; maxOf
    // keeps 0 at 0. If another pallet was opened meanwhile its counter is left alone.
    if (!r.isQueued && !r.isWritten && st.holder?.id == palletId) {
        return st.copy(packed = maxOf(0, st.packed - 1))
    }
    return st
}

/** Упаковать единицу в паллету. */
internal fun ReceiveWorkViewModel.pack(
    child: HeldItem,
    pallet: HeldItem,
    next: (ReceiveWorkUiState) -> ReceiveWorkUiState,
) {
    // Units or pallets without a server id are never sent.
    val childId = child.id ?: return
    val palletId = pallet.id ?: return
    val body = HuPackRequest(palletId)
    // done chains packedAfter first, then palletMineAfter, on the same result.
    write(
        op = PackUnitOp(childId, body),
        what = child.displayName, where = pallet.displayName,
        verb = context.getString(R.string.rcv_verb_placed),
        next = next,
        done = { st, r -> palletMineAfter(packedAfter(st, palletId, r), child.barcode, r) },
        call = { key ->
            val r = repository.packHandlingUnit(childId, body, key)
            if (r.isWritten) {
                // После записи счётчик паллеты сверяется с сервером.
                recountPallet(palletId)
                loadPallet()
            }
            r
        },
    )
}

/** Счётчик упакованного = дети паллеты на сервере + то, что ещё в очереди. */
internal suspend fun ReceiveWorkViewModel.recountPallet(palletId: String) {
    // A failed or unexpected lookup leaves the counter unchanged.
    val unit = (repository.handlingUnit(palletId) as? WmsResult.HandlingUnitLoaded)?.unit ?: return
    val facts = unit.childrenCount
    _state.update {
        // Example: childrenCount 4 and pallet.queued 2 give packed 6; applied only while that
        // pallet is still the holder.
        if (it.holder?.id == palletId) it.copy(packed = facts + (it.pallet?.queued ?: 0))
        else it
    }
}

internal fun ReceiveWorkViewModel.placeUnit(unit: HeldItem, raw: String) {
    val unitId = unit.id ?: return
    // Both the request body and the displayed code use the same normalized location string.
    val body = HuPlaceRequest(normalizeScan(raw))
    // Размещается открытая паллета, а не единица в руке.
    val sheet = _state.value.holder?.id == unit.id
    val code = normalizeScan(raw)
    // next empties hand and holder and returns to SCAN_WHAT; packed survives only for a pallet
    // placement, and the pallet card takes the new location and is marked done.
    write(
        op = PlaceUnitOp(unitId, body),
        what = unit.displayName, where = placeShort(context, code), verb = context.getString(R.string.rcv_verb_placed),
        next = { it.copy(
            step = WorkStep.SCAN_WHAT, held = null, holder = null, packed = if (sheet) it.packed else 0,
            pallet = if (sheet) it.pallet?.copy(location = code, placed = false, done = true) else it.pallet,
            beep = if (sheet) beep(BoxFeel.DONE) else it.beep) },
        whereLong = placeLong(context, code),
        count = if (sheet) 0 else 1,
        // Паллету возвращаем в руку, если размещение не прошло.
        restore = { if (sheet) it.copy(step = WorkStep.SCAN_WHERE, holder = unit, pallet = it.pallet?.copy(placed = true, done = false)) else it },
        call = { key -> repository.placeHandlingUnit(unitId, body, key) },
    )
}

/** Своя этикетка: карточка приёмки, иначе — обычный поиск единицы. */
internal fun ReceiveWorkViewModel.palletOwnLabelScan(raw: String, s: ReceiveWorkUiState) {
    // A card lookup comes first; every outcome except a loaded card or offline falls back to a
    // plain unit lookup.
    resolving {
        val code = normalizeScan(raw)
        when (val result = repository.receiptBoxByCode(code)) {
            is WmsResult.BoxCardLoaded -> palletOwnCard(result.box, raw, s)
            is WmsResult.Offline -> showError(context.getString(R.string.rcv_offline_rescan), true)
            is WmsResult.NotFound -> {
                // On NotFound, an own code starting with "P" (either case) opens the pallet picker
                // when unbound pallets exist; otherwise the unit lookup runs.
                val own = ownLabelCode(raw)
                if (own != null && own.startsWith("P", ignoreCase = true) && unboundPallets(s).isNotEmpty()) {
                    openPalletPick(code)
                } else {
                    palletOldUnitScan(raw)
                }
            }
            else -> palletOldUnitScan(raw)
        }
    }
}

internal fun ReceiveWorkViewModel.palletOldUnitScan(raw: String) {
    withUnit(
        raw,
        context.getString(R.string.rcvp_not_found, normalizeScan(raw)),
    ) { unit -> onPalletUnit(unit) }
}

private fun ReceiveWorkViewModel.palletOwnCard(card: ReceiptBoxCardOut, raw: String, s: ReceiveWorkUiState) {
    val owner = session.owners[receiptId]
    // Any verdict other than HAND is treated as an ordinary unit scan.
    if (ownBoxVerdict(card, receiptId, owner?.name) != OwnBoxVerdict.HAND) {
        palletOldUnitScan(raw)
        return
    }
    // Коробка при открытой паллете — принимаем и сразу укладываем на неё.
    if (!card.isPallet && s.holder != null) {
        resolving { acceptBoxOntoHeldPallet(raw) }
        return
    }
    acceptContainerWhole(card, raw)
}

private fun ReceiveWorkViewModel.acceptContainerWhole(card: ReceiptBoxCardOut, raw: String) {
    // awaitServer is true and next returns the state unchanged, so nothing moves until
    // palletAcceptAfter sees the result; where is empty when the card has no handling-unit code.
    val body = BoxAcceptRequest(normalizeScan(raw))
    write(
        op = BoxAcceptOp(receiptId, body),
        what = ownBoxLabel(context, card),
        where = card.handlingUnitCode?.let { ourBox(it) } ?: "",
        verb = context.getString(R.string.remark_state_done_title),
        next = { it },
        awaitServer = true,
        done = { st, r -> palletAcceptAfter(st, r, card) },
        call = { key -> repository.acceptBox(receiptId, body, key) },
    )
}

private fun ReceiveWorkViewModel.palletAcceptAfter(
    st: ReceiveWorkUiState,
    r: WmsResult,
    card: ReceiptBoxCardOut,
): ReceiveWorkUiState = when {
    // A queued accept goes into the hand from the scanned card with no operation id, so
    // undoPalletAccept has nothing to undo for it.
    r.isQueued -> intoPalletHand(st, card, null)
    // An applied accept uses the box returned by the server and keeps its operationId for a later
    // undo.
    r is WmsResult.BoxAccepted && r.result.applied -> intoPalletHand(st, r.result.box, r.result.operationId)
    // Not applied: the server's hint, or its summary when there is no hint, is shown as a chip
    // with the repeat beep.
    r is WmsResult.BoxAccepted -> st.copy(
        chip = ChipData(r.result.hint ?: r.result.summary, null),
        beep = beep(BoxFeel.REPEAT),
    )
    // A conflict shows the server message as an error; other results leave state as is.
    r is WmsResult.Conflict -> st.copy(error = r.message)
    else -> st
}

/** Принятая коробка — в руку; принятая паллета — открывается. */
private fun ReceiveWorkViewModel.intoPalletHand(
    st: ReceiveWorkUiState,
    card: ReceiptBoxCardOut,
    opId: String?,
): ReceiveWorkUiState {
    // The handling-unit code is preferred and the box code is used when it is absent.
    val code = card.handlingUnitCode ?: card.boxCode
    if (!card.isPallet) {
        val item = HeldItem(code, huLabel(context, "BOX", code), card.handlingUnitId, qty = card.totalQty)
        return st.copy(step = WorkStep.SCAN_WHERE, held = item, beep = beep(BoxFeel.WRITTEN))
    }
    // Паллета без коробок, но со строками — считаем штуки, а не коробки.
    val loose = card.boxesCount == 0 && card.lines.isNotEmpty()
    val item = HeldItem(code, huLabel(context, "PALLET", code), card.handlingUnitId, qty = card.totalQty)
    return st.copy(
        step = WorkStep.SCAN_NEXT,
        held = null,
        holder = item,
        packed = if (loose) card.totalQty else card.boxesCount,
        beep = beep(BoxFeel.WRITTEN_PALLET),
        pallet = PalletCard(code = huCode(code), owner = card.ownerName, operationId = opId, loose = loose),
    )
}

private suspend fun ReceiveWorkViewModel.acceptBoxOntoHeldPallet(raw: String) {
    val body = BoxAcceptRequest(normalizeScan(raw))
    // The accept is called directly rather than through write, so an offline result is not queued
    // and the user is asked to rescan.
    when (val result = repository.acceptBox(receiptId, body)) {
        is WmsResult.BoxAccepted -> if (result.result.applied) {
            val box = result.result.box
            val code = box.handlingUnitCode ?: box.boxCode
            packOnPallet(HeldItem(code, huLabel(context, "BOX", code), box.handlingUnitId, qty = box.totalQty))
            // The server's note on an applied accept (an over-receipt) stays on the plate as a warning.
            result.result.hint?.let { showError(it) }
        } else {
            // A refused accept shows the hint, or the summary when there is no hint, and nothing
            // is packed.
            showError(result.result.hint ?: result.result.summary)
        }
        is WmsResult.Offline -> showError(context.getString(R.string.rcv_offline_rescan), true)
        is WmsResult.Conflict -> showError(result.message)
        else -> showError(context.getString(R.string.rcv_unit_not_found))
    }
}

internal fun ReceiveWorkViewModel.undoPalletAccept() {
    // Without an operation id there is nothing to undo, which includes pallets accepted while
    // offline.
    val opId = _state.value.pallet?.operationId ?: return
    resolving {
        when (val result = repository.undoReceivingOperation(opId)) {
            is WmsResult.UndoDone -> _state.update {
                // After the undo the counter resets to 0 and the card drops its id, mine map and
                // operation id, while the holder itself stays open.
                it.copy(
                    packed = 0,
                    chip = ChipData(context.getString(R.string.rcvb_pallet_mismatch_hint), null),
                    pallet = it.pallet?.copy(id = null, mine = emptyMap(), operationId = null, loose = false),
                )
            }
            is WmsResult.Offline -> showError(context.getString(R.string.rcv_offline_not_undone), true)
            else -> showError(context.getString(R.string.rcv_cannot_undo, result.refusal(context)), true)
        }
    }
}

// ── распаковка ────────────────────────────────────────────────────────────────

/** Распаковка: сначала тара, затем товар, затем полка. */
internal fun ReceiveWorkViewModel.unpackScan(raw: String, cls: ScanClass, s: ReceiveWorkUiState) {
    val pallet = s.holder
    val held = s.held
    // SKU candidates and marking codes are both treated as goods scans.
    val marking = cls == ScanClass.SKU_CANDIDATE || cls == ScanClass.MARKING_CODE

    when {
        // Скан тары — она становится открытой единицей.
        cls == ScanClass.HANDLING_UNIT && held == null -> withUnit(raw) { unit ->
            if (unit.qtyTotal == 0) showError(
                context.getString(R.string.rcv_unit_empty, huLabel(context, unit.huType, unit.code)),
            ) else _state.update {
                it.copy(
                    step = WorkStep.SCAN_NEXT,
                    holder = HeldItem(unit.barcode, huLabel(context, unit.huType, unit.code), unit.id, qty = unit.qtyTotal),
                )
            }
        }
        // Until a container is open, every non-container scan is refused.
        pallet == null -> showError(
            context.getString(R.string.rcv_scan_container_first),
        )

        // The first goods scan puts the raw code into the hand and asks for a shelf.
        held == null && marking -> _state.update {
            it.copy(step = WorkStep.SCAN_WHERE, held = HeldItem(raw, itemLabel(context, raw)))
        }

        held == null -> showError(context.getString(R.string.rcv_item_then_shelf))

        // Повторный скан того же товара — ещё одна штука.
        marking && raw == held.barcode -> _state.update {
            it.copy(held = held.copy(qty = held.qty + 1))
        }

        // A different item while one is already held is refused; the held item must be shelved
        // first.
        marking ->
            showError(context.getString(R.string.rcv_held_scan_shelf_short, held.displayName, held.qty))

        cls == ScanClass.LOCATION -> {
            // A shelf scan moves the whole held quantity out of the open container in one
            // operation.
            val code = normalizeScan(raw)
            takeOut(pallet, held, TargetLocation(code, placeShort(context, code), longName = placeLong(context, code)))
        }

        else ->
            showError(context.getString(R.string.rcv_held_scan_shelf, held.displayName))
    }
}

/** Вынуть товар из тары на место; закрытая сервером тара снимается с рук. */
internal fun ReceiveWorkViewModel.takeOut(box: HeldItem, held: HeldItem, target: TargetLocation) {
    // A container without a server id is never sent.
    val boxId = box.id ?: return
    // quantity is the accumulated held.qty, so three rescans of one item send a single request for
    // 3.
    val body = TakeOutRequest(barcode = held.barcode, quantity = held.qty, locationBarcode = target.barcode)
    write(
        op = TakeOutOp(boxId, body),
        what = "${held.displayName} ×${held.qty}: ${box.displayName}", where = target.displayCode,
        verb = context.getString(R.string.remark_state_done_title),
        next = { it.copy(step = WorkStep.SCAN_NEXT, held = null) },
        whereLong = target.longName,
        count = held.qty,
        after = { st, r ->
            val result = (r as? WmsResult.TakeOutDone)?.result
            when {
                // When the server closes the container, it leaves the hand and the step returns to
                // SCAN_WHAT. Otherwise the holder's qty is set to the server's remaining. Both apply
                // only while the same box is still open.
                result?.closed == true && st.holder?.id == boxId -> st.copy(step = WorkStep.SCAN_WHAT, holder = null)
                // When the result is not TakeOutDone, for example when it is queued, the state is
                // returned unchanged by the else branch.
                result != null && st.holder?.id == boxId ->
                    st.copy(holder = st.holder?.copy(qty = result.remaining))
                else -> st
            }
        },
        call = { key -> repository.takeOut(boxId, body, key) },
    )
}

// ── подписи ───────────────────────────────────────────────────────────────────

internal fun itemLabel(context: Context, raw: String): String =
    context.getString(R.string.rcv_item_label, codeTail(raw))

/**
 * The supplier-box form is used for the tail when normalization succeeds; otherwise the raw code
 * is used.
 */
internal fun boxLabel(context: Context, raw: String): String =
    context.getString(R.string.rcv_box_label, codeTail(normalizeSupplierBox(raw) ?: raw))

/**
 * Supplier boxes and handling units get their own message; any other class gets the generic item
 * prompt.
 */
internal fun notItemText(context: Context, cls: ScanClass): String =
    context.getString(
        when (cls) {
            ScanClass.SUPPLIER_BOX -> R.string.rcv_not_item_client_box
            ScanClass.HANDLING_UNIT -> R.string.rcv_not_item_unit
            else -> R.string.rcv_scan_item
        },
    )

// ── остатки ───────────────────────────────────────────────────────────────────

internal fun adjustRequest(
    skuId: String, qty: Int, owner: Int, choice: AdjustChoice, target: TargetLocation,
) = InventoryAdjustRequest(
    skuId = skuId,
    locationId = target.locationId,
    quantity = qty,
    ownerCompanyId = owner,
    reason = choice.reason,
    reasonNote = choice.note?.trim()?.ifEmpty { null },
    handlingUnitId = target.huId,
)

internal fun ReceiveWorkViewModel.identify(barcode: String): Job = viewModelScope.launch {
    // If the barcode does not resolve to a SKU, the coroutine ends without touching state.
    val sku = (repository.resolveSkuByBarcode(barcode) as? WmsResult.SkuResolved)?.sku ?: return@launch
    _state.update {
        val held = it.held
        // The hand may have changed while the lookup ran, so the name and identity are applied
        // only if the same barcode is still held.
        if (held?.barcode != barcode) return@update it
        it.copy(
            held = held.copy(
                displayName = sku.name,
                skuId = sku.id,
                identity = identityOf(sku.skuCode, sku.name, sku.variantToken, sku.baseArticle, barcode, sku.imageUrl),
            ),
        )
    }
}

/**
 * place prefers the current target's code over the where argument; the timestamp is taken when the
 * record is built.
 */
internal fun ReceiveWorkViewModel.record(id: String, label: String, held: HeldItem?, where: String, count: Int) =
    StockOperation(
        id = id,
        label = label,
        quantity = count,
        atMillis = System.currentTimeMillis(),
        userKey = userKey(),
        variant = held?.identity?.variant,
        name = held?.identity?.name,
        article = held?.identity?.article,
        scannedCode = held?.barcode,
        place = _state.value.target?.code ?: where,
        imageUrl = held?.identity?.imageUrl,
        skuId = held?.skuId,
    )

internal fun ReceiveWorkViewModel.undoRecord(op: StockOperation) {
    // Records without a transaction id cannot be undone and are ignored.
    val txn = op.transactionId ?: return
    viewModelScope.launch {
        when (val result = repository.undoReceivingOperation(txn)) {
            is WmsResult.UndoDone -> {
                // The log entry is marked undone first; then boxes reload and, if a holder is
                // open, its counter is recounted and the pallet is reloaded.
                shiftLog.markUndone(op.id)
                loadBoxes()
                _state.value.holder?.id?.let { id ->
                    recountPallet(id)
                    loadPallet()
                }
                // A successful undo replaces any shown error with a chip carrying the server's
                // instruction.
                _state.update {
                    it.copy(
                        chip = ChipData(context.getString(R.string.rcv_undone, result.result.instruction), null),
                        error = null,
                    )
                }
            }
            is WmsResult.Offline -> showError(context.getString(R.string.rcv_offline_not_undone), true)
            else -> showError(context.getString(R.string.rcv_cannot_undo, result.refusal(context)), true)
        }
    }
}

// ── helpers ───────────────────────────────────────────────────────────────────

/** Сервер подтвердил запись операции. */
internal val WmsResult.isWritten get() =
    this is WmsResult.LinkedScanDone || this is WmsResult.BoxBound || this is WmsResult.BoxAccepted ||
        this is WmsResult.BoxCounted || this is WmsResult.PalletBound || this is WmsResult.UnitPlaced ||
        this is WmsResult.UnitPacked || this is WmsResult.TakeOutDone || this is WmsResult.AdjustOk
