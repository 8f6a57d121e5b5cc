package store.denco.assembler.feature.wms

import androidx.lifecycle.viewModelScope
import java.util.UUID
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.core.asMessage
import store.denco.assembler.data.error.OperatorError
import store.denco.assembler.data.offline.StockOperation
import store.denco.assembler.data.offline.undoCandidate
import store.denco.assembler.data.outbox.ReceiptOp
import store.denco.assembler.data.scan.ScanOrigin
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.wms.InventoryItemOut
import store.denco.assembler.data.wms.InventoryReceiptRequest
import store.denco.assembler.data.wms.InventoryUndoRequest
import store.denco.assembler.data.wms.LocationOut
import store.denco.assembler.data.wms.SkuCells
import store.denco.assembler.data.wms.SkuOut
import store.denco.assembler.data.wms.StockView
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.feature.wms.stock.ScanNotice
import store.denco.assembler.feature.wms.stock.StockCommit
import store.denco.assembler.feature.wms.stock.StockScanState
import store.denco.assembler.feature.wms.stock.commitTyped
import store.denco.assembler.feature.wms.stock.identityOf

/** Направляет подтверждённую команду в приход товара или в перенос ед. */
internal fun WmsStockViewModel.commit(commit: StockCommit, next: StockScanState, suspectedDuplicate: Boolean) =
    when (commit) {
        is StockCommit.Place -> place(commit, next, suspectedDuplicate)
        is StockCommit.MoveUnit -> moveUnit(commit, next)
    }

/**
 * Приход товара: проверяет владельца, прочитанную ед и адрес, ставит запись
 * в outbox, сразу показывает итог и затем сверяет его с ответом сервера.
 */
internal fun WmsStockViewModel.place(commit: StockCommit.Place, next: StockScanState, suspectedDuplicate: Boolean) {
    val current = _uiState.value
    if (current.ownerCompanyId == null) {
        refuse(context.getString(R.string.wms_stock_pick_owner_before_write))
        return
    }
    // Ед учитывается, только если её код есть в команде.
    val heldUnit = commit.unitCode?.let { unitCode -> current.unit?.takeIf { it.code.equals(unitCode, true) || it.barcode.equals(unitCode, true) } }
    // A command naming a unit code is refused unless the held unit has that code or barcode.
    if (commit.unitCode != null && heldUnit == null) {
        refuse(context.getString(R.string.wms_stock_unit_not_read, commit.unitCode))
        return
    }
    // Адрес из команды, иначе адрес ед.
    val code = commit.locationCode ?: heldUnit?.locationCode
    val unitLocationId: String? = heldUnit?.locationId
    // With a unit code in the command, a missing location code is allowed; the unit may supply it
    // or write without one.
    if (commit.unitCode == null && code == null) {
        refuse(context.getString(R.string.wms_stock_missing_location))
        return
    }
    busy()
    viewModelScope.launch {
        val skuResolution = resolveSku(commit.skuCode)
        val sku = (skuResolution as? WmsResult.SkuResolved)?.sku
        if (sku == null) {
            skuNotFound(commit.skuCode, commit.via)
            return@launch
        }
        // Ячейка ед, иначе ячейка, найденная по коду.
        val location = when {
            // The unit's own cell takes priority, and the scanned code is not resolved at all in
            // that case.
            unitLocationId != null -> LocationOut(unitLocationId, heldUnit?.locationCode)
            code != null -> (resolveLocation(code) as? WmsResult.LocationResolved)?.location
            else -> null
        }
        // Без найденной ячейки писать можно только в ед.
        if (location == null && heldUnit == null) {
            refuse(context.getString(R.string.wms_stock_location_not_found_for_write, code))
            return@launch
        }
        val request = InventoryReceiptRequest(
            skuId = sku.id,
            locationId = location?.id,
            quantity = commit.quantity,
            ownerCompanyId = current.ownerCompanyId,
            handlingUnitId = heldUnit?.id,
            null,
        )
        // Ключ записи в outbox и ключ идемпотентности запроса.
        val opId = UUID.randomUUID().toString()
        val opRef = UUID.randomUUID().toString()
        val label = buildString {
            append(sku.name.ifBlank { sku.skuCode })
            append(" → ")
            append(heldUnit?.code ?: location?.code ?: location?.name ?: context.getString(R.string.wms_stock_fallback_location_word))
            append(context.getString(R.string.wms_stock_qty_suffix, commit.quantity))
            current.ownerLabel?.let { append(" ($it)") }
        }
        // Запись встаёт в очередь до запроса, чтобы при сбое связи её повторил outbox.
        outbox.enqueue(
            opId,
            opRef,
            ReceiptOp(request),
            label,
        )
        // The entry is claimed before the direct write. Only Offline or ServerError release it
        // back to the outbox; every other result marks it done, so it is not sent again.
        outbox.claim(opId)
        // Ключ строки журнала смены.
        val shiftOpId = UUID.randomUUID().toString()
        // Итог показывается сразу, до ответа сервера.
        val shownOutcome = done(next, sku, location, shiftOpId, suspectedDuplicate)

        // opRef is given both to the outbox entry and to this write as its idempotency key.
        val written = repository.writeReceipt(request, opRef)
        when (written) {
            is WmsResult.WriteOk -> {
                outbox.done(opId)
                settled(shiftOpId, shownOutcome, written.item, queued = false)
            }
            is WmsResult.Conflict -> {
                // A conflict counts as finished: no item is attached and the outcome is not marked
                // queued.
                outbox.done(opId)
                settled(shiftOpId, shownOutcome, item = null, queued = false)
            }
            // Сбой связи или сервера: запись остаётся в outbox для повтора.
            is WmsResult.Offline, is WmsResult.ServerError -> {
                outbox.release(opId)
                settled(shiftOpId, shownOutcome, item = null, queued = true)
            }
            else -> {
                outbox.done(opId)
                // The shift log line that done() added is rejected here, since the write did not
                // go through.
                shiftLog.reject(shiftOpId)
                // Уже показанный итог снимается, раз запись не прошла.
                if (_uiState.value.outcome === shownOutcome) {
                    advanceJob?.cancel()
                    update { it.copy(outcome = null) }
                }
                refuse(
                    written.asMessage(context,
                        OperatorError(
                            context.getString(R.string.stocktake_write_failed),
                            context.getString(R.string.stocktake_write_retry),
                        ),
                    ),
                )
            }
        }
    }
}

/**
 * Показывает итог прихода, пишет строку в журнал смены и через 900 мс
 * возвращает экран в ожидание. Возвращает показанный итог.
 */
internal suspend fun WmsStockViewModel.done(
    next: StockScanState,
    sku: SkuOut,
    location: LocationOut?,
    shiftOpId: String,
    suspectedDuplicate: Boolean = false,
): ScanNotice {
    val unitCommit = next.lastCommit as? StockCommit.Place
    // Приход в ед увеличивает её счётчики позиций и количества.
    val unitPlace = unitCommit?.takeIf { it.unitCode != null }
    // The unit code is shown when the command targeted a unit, otherwise the cell code or name.
    val locationCode = unitCommit?.unitCode
        ?: location?.code
        ?: location?.name
        ?: context.getString(R.string.wms_stock_fallback_location_word)
    // If lastCommit is not a Place, the hint and title show quantity 0.
    val suspected = if (suspectedDuplicate) {
        context.getString(
            R.string.wms_stock_duplicate_hint,
            sku.name.ifBlank { sku.skuCode },
            unitCommit?.quantity ?: 0,
            locationCode,
        )
    } else {
        null
    }
    val display = identityOf(sku.skuCode, sku.name, sku.variantToken, sku.baseArticle)
    val shown = ScanNotice(
        text = context.getString(
            R.string.wms_stock_commit_outcome_text,
            display.variant,
            unitCommit?.quantity ?: 0,
            locationCode,
        ),
        detail = context.getString(R.string.wms_stock_commit_outcome_synced_detail),
        kind = ScanNotice.Kind.Applied,
    )
    update(WmsStockViewModel.Step.Done) {
        it.copy(
            scan = next,
            loading = false,
            sku = sku,
            stock = null,
            cellStock = null,
            skuCells = null,
            location = location ?: it.location,
            unitPositions = it.unitPositions + if (unitPlace != null) 1 else 0,
            unitQuantity = it.unitQuantity + (unitPlace?.quantity ?: 0),
            receipt = null,
            queued = false,
            error = null,
            // Подсказка о возможном повторе показывается рядом с итогом, а не ошибкой.
            duplicateHint = suspected,
            outcome = shown,
        )
    }
    // A suspected duplicate gives WARN feedback instead of APPLIED.
    _feedback.tryEmit(if (suspected != null) ScanOutcome.WARN else ScanOutcome.APPLIED)
    // Строка журнала добавляется сразу, до сверки с сервером.
    shiftLog.add(
        StockOperation(
            id = shiftOpId,
            label = "${sku.name.ifBlank { sku.skuCode }} → $locationCode",
            quantity = unitCommit?.quantity ?: 0,
            atMillis = System.currentTimeMillis(),
            userKey = userKey(),
            variant = display.variant,
            name = display.name,
            article = display.article,
            scannedCode = unitCommit?.skuCode,
            place = locationCode,
            ownerLabel = _uiState.value.ownerLabel,
            suspectedDuplicate = suspectedDuplicate,
            imageUrl = sku.imageUrl,
        ),
    )
    advanceJob?.cancel()
    // Only one auto-return job exists at a time; after 900 ms the step is worked out again.
    advanceJob = viewModelScope.launch {
        delay(900L)
        update { it }
    }
    return shown
}

/**
 * Сверяет показанный итог с результатом записи: закрепляет транзакцию за
 * строкой журнала, а при [queued] помечает итог как стоящий в очереди.
 */
internal suspend fun WmsStockViewModel.settled(
    shiftOpId: String,
    shown: ScanNotice,
    item: InventoryItemOut?,
    queued: Boolean,
) {
    // The transaction is tied to the log line only when the server returned an item with a
    // lastTransactionId.
    item?.lastTransactionId?.let { shiftLog.settle(shiftOpId, it) }
    if (queued) _feedback.tryEmit(ScanOutcome.WARN)
    val settled = if (queued) {
        shown.copy(
            detail = context.getString(R.string.wms_stock_commit_outcome_queued_detail),
            kind = ScanNotice.Kind.Queued,
        )
    } else {
        shown
    }
    _uiState.update {
        // Same identity check: if another outcome replaced this one while the write was in flight,
        // the state is left untouched rather than overwritten with stale data.
        if (it.outcome !== shown) return@update it
        it.copy(outcome = settled, queued = queued, receipt = item)
    }
}

/**
 * Подгружает остаток товара по складу и, если отсканирована ячейка, по ячейке.
 */
internal fun WmsStockViewModel.loadStock(sku: SkuOut, warehouseWide: Boolean = true) {
    val s = _uiState.value
    val location = s.location
    if (warehouseWide) {
        // Склад берётся из ячейки, иначе из ед.
        val warehouseId = location?.warehouseId ?: s.unit?.warehouseId
        // Without a warehouse from either the cell or the unit, the request still goes out with
        // null, and wholeAvailable is set to false.
        loadScope(sku, warehouseId = warehouseId, locationId = null) { cur, stock ->
            cur.copy(stock = stock, stockWarehouseScoped = warehouseId != null)
        }
    }
    // Cell-level stock is loaded only when the scan has a location code and the location has been
    // resolved to an id.
    if (s.scan.locationCode != null && location?.id != null) {
        loadScope(sku, warehouseId = location.warehouseId, locationId = location.id) { cur, stock ->
            cur.copy(cellStock = stock)
        }
    }
}

/** Грузит одну область учёта и под-обновляет именно её поле состояния. */
internal fun WmsStockViewModel.loadScope(
    sku: SkuOut,
    warehouseId: String?,
    locationId: String?,
    apply: (WmsStockViewModel.UiState, StockView?) -> WmsStockViewModel.UiState,
) {
    viewModelScope.launch {
        val stock = (repository.loadStock(sku.id, warehouseId, locationId) as? WmsResult.StockLoaded)?.stock
        // Results that arrive after the screen switched to another SKU are dropped, so a slow
        // reply cannot overwrite the current product's stock.
        _uiState.update { cur ->
            if (cur.sku?.id != sku.id) cur else apply(cur, stock)
        }
    }
}

/**
 * Подгружает разбивку товара по ячейкам. Пока загрузка идёт или уже прошла
 * без ошибки, повторно не запрашивает; после ошибки запрашивает снова.
 */
internal fun WmsStockViewModel.fetchSkuCells(skuId: String) {
    val existing = _uiState.value.skuCells
    // Skip the fetch for the same skuId while loading or after a success. Example: an earlier
    // error with loading=false triggers a new request.
    if (existing != null && existing.skuId == skuId && (existing.loading || existing.error == null)) return
    _uiState.update { it.copy(skuCells = SkuCells(skuId = skuId, loading = true)) }
    viewModelScope.launch {
        val fresh = when (val result = repository.skuCells(skuId)) {
            is WmsResult.SkuCellsLoaded -> SkuCells(skuId = skuId, cells = result.cells)
            // Не найдено — у товара нет ячеек, это не ошибка.
            is WmsResult.NotFound -> SkuCells(skuId = skuId)
            else -> SkuCells(
                skuId = skuId,
                error = result.asMessage(context,
                    OperatorError(
                        context.getString(R.string.wms_stock_cells_load_failed_title),
                        context.getString(R.string.wms_stock_cells_load_failed_hint),
                    ),
                ),
            )
        }
        // The result is applied only if skuCells still belongs to this skuId; a later fetch for
        // another SKU wins.
        _uiState.update { cur -> if (cur.skuCells?.skuId != skuId) cur else cur.copy(skuCells = fresh) }
    }
}

/** Отменяет выбранную для отмены операцию на сервере с указанной причиной. */
internal fun WmsStockViewModel.runUndo(reason: String) {
    val target = _uiState.value.undoTarget ?: return
    val id = target.transactionId ?: return
    val trimmed = reason.trim()
    // Слишком короткую причину не отправляем.
    if (trimmed.length < 3) {
        refuse(context.getString(R.string.wms_stock_undo_reason_too_short))
        return
    }
    busy()
    viewModelScope.launch {
        // Отмена не идёт через очередь: строка журнала помечается только после ответа сервера.
        val request = InventoryUndoRequest(receiptOpId = id, reason = trimmed)
        // The key is fixed per shift log entry, so repeating the undo of the same entry sends the
        // same key.
        when (val result = repository.undoReceipt(request, "undo-${target.id}")) {
            is WmsResult.WriteOk -> {
                shiftLog.markUndone(target.id)
                update { it.copy(loading = false, undoTarget = null) }
                _feedback.tryEmit(ScanOutcome.TASK_DONE)
            }
            else -> {
                // The confirmation is closed on failure too, so the operator has to reopen undo to
                // retry.
                update { it.copy(undoTarget = null) }
                refuse(
                    result.asMessage(context,
                        OperatorError(
                            context.getString(R.string.wms_stock_undo_failed_title),
                            context.getString(R.string.wms_stock_undo_failed_hint),
                        ),
                    ),
                )
            }
        }
    }
}

/**
 * Отправляет ручной ввод как скан с источником [ScanOrigin.Manual]; команду
 * из введённого собирает [commitTyped].
 */
internal fun WmsStockViewModel.submitTyped() {
    val current = _uiState.value
    // Manual submit is ignored while a request is running or the outcome screen is shown.
    if (current.loading || current.step == WmsStockViewModel.Step.Done) return

    val commit = commitTyped(current.scan, ScanOrigin.Manual)
        ?: return refuse(context.getString(R.string.wms_stock_missing_data))
    dispatch(commit, ScanOrigin.Manual)
}

/** Открывает подтверждение отмены последней операции смены, которую можно отменить. */
internal fun WmsStockViewModel.openUndo(reason: String) {
    val target = shift.value.undoCandidate() ?: return refuse(
        context.getString(R.string.wms_stock_nothing_to_undo),
    )
    // Автовозврат в ожидание отменяется, чтобы не закрыть подтверждение.
    advanceJob?.cancel()
    update { it.copy(undoTarget = target, undoReason = reason) }
}
