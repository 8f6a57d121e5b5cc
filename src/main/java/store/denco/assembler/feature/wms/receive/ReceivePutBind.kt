/*
 * Extension functions on ReceiveWorkViewModel drive a sheet that binds an unrecognized barcode to
 * a SKU during put-away. The sheet opens from a NOT_FOUND plate and loads candidates by query. The
 * user picks one from the list or by scanning, then confirms, which sends a bind request to the
 * repository. Success records a PUT write and closes the sheet, while a conflict replaces it with
 * a TAKEN plate. Every step reads and replaces the shared put.bindSheet in _state, and each
 * coroutine result re-reads the current sheet, so replies for a closed or changed sheet do not
 * overwrite newer state.
 */
package store.denco.assembler.feature.wms.receive

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.UUID
import store.denco.assembler.R
import store.denco.assembler.data.scan.normalizeScan
import store.denco.assembler.data.wms.BindBarcodeRequest
import store.denco.assembler.data.wms.BindCandidateOut
import store.denco.assembler.data.wms.LinkedScanResult
import store.denco.assembler.data.wms.SkuOut
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.bindBarcode
import store.denco.assembler.data.wms.bindCandidates
import store.denco.assembler.data.wms.refusal
import store.denco.assembler.feature.wms.stock.identityOf

/**
 * Привязка неизвестного штрихкода к SKU при раскладке (PUT-BIND): переходы ViewModel.
 */

/** Открыть связь для неизвестного кода из панели карты. */
internal fun ReceiveWorkViewModel.putOpenBind() {
    // Only a plate with the NOT_FOUND verdict and a barcode can open the sheet; in any other case
    // the state stays as it was.
    val plate = _state.value.put.plate
        ?.takeIf { it.verdict == PutVerdict.NOT_FOUND } ?: return
    val card = plate.barcode ?: return
    _state.update {
        it.copy(
            put = it.put.copy(
                bindSheet = BindSheetState(barcode = card, target = plate.bindTarget, shelf = plate.bindShelf),
            ),
        )
    }
    // The first candidate list is requested with an empty query, so the sheet shows candidates as
    // soon as it opens.
    loadBindCandidates("")
}

/** Поиск кандидатов для связи по строке запроса. */
internal fun ReceiveWorkViewModel.putBindSearch(query: String) = loadBindCandidates(query)

private fun ReceiveWorkViewModel.loadBindCandidates(query: String) {
    // The sheet captured here is the base for the loading copy, so query, loading and loadError
    // are set, and every other field stays as it was.
    val sheet = _state.value.put.bindSheet ?: return
    _state.update {
        it.copy(
            put = it.put.copy(
                bindSheet = sheet.copy(query = query, loading = true, loadError = false),
            ),
        )
    }
    viewModelScope.launch {
        when (val r = repository.bindCandidates(receiptId, query)) {
            is WmsResult.BindCandidatesLoaded -> _state.update { s ->
                val cur = s.put.bindSheet ?: return@update s
                // Replies for an outdated query are dropped. For example, if the query "ab" is
                // followed by "abc", a late reply for "ab" finds cur.query equal to "abc" and
                // leaves the state alone.
                if (cur.query != query) return@update s
                s.copy(put = s.put.copy(bindSheet = cur.copy(loading = false, candidates = r.candidates)))
            }
            // Ошибка не считается пустым списком: не надо показывать «ничего не найдено».
            else -> _state.update { s ->
                val cur = s.put.bindSheet ?: return@update s
                // Failure keeps the previous candidates and sets only loadError. The sheet can
                // then tell an error apart from an empty result.
                if (cur.query != query) return@update s
                s.copy(put = s.put.copy(bindSheet = cur.copy(loading = false, loadError = true)))
            }
        }
    }
}

/**
 * Choosing a candidate moves the sheet to confirmation and clears any earlier confirm error or
 * foreign-code marker. With no sheet open, bindSheet stays null.
 */
internal fun ReceiveWorkViewModel.putBindSelect(candidate: BindCandidateOut) {
    _state.update {
        it.copy(
            put = it.put.copy(
                bindSheet = it.put.bindSheet?.copy(
                    selected = candidate, confirmError = null, otherCode = null, otherNotHere = false,
                ),
            ),
        )
    }
}

/** Назад: от подтверждения к выбору модели, с выбора модели — закрыть шит. */
internal fun ReceiveWorkViewModel.putBindBack() {
    _state.update {
        val cur = it.put.bindSheet ?: return@update it
        it.copy(
            put = if (cur.selected != null) {
                it.put.copy(bindSheet = cur.copy(selected = null, confirmError = null))
            } else {
                it.put.copy(bindSheet = null)
            },
        )
    }
}

/** Скан в шите связи: найденный SKU выбирается как модель, иначе код помечается как чужой. */
internal fun ReceiveWorkViewModel.putBindScan(raw: String) {
    val sheet = _state.value.put.bindSheet
    // Scans are ignored while a confirm is in flight or once a model is chosen.
    if (sheet == null || sheet.busy || sheet.selected != null) return
    val code = normalizeScan(raw)
    viewModelScope.launch {
        // Any result other than SkuResolved marks the raw code as foreign with notHere false.
        when (val r = repository.resolveSkuByBarcode(code)) {
            is WmsResult.SkuResolved -> {
                // The sheet is checked again after the suspend call, because the user may have
                // selected, confirmed or closed it in the meantime.
                val cur = _state.value.put.bindSheet
                    ?.takeIf { it.selected == null && !it.busy } ?: return@launch
                val inList = cur.candidates.firstOrNull { c -> c.skuId == r.sku.id }
                when {
                    // A resolved SKU that is missing from a fully loaded list is marked notHere.
                    // While loading is still true, the scanned SKU is accepted even when it is not
                    // in the list yet.
                    inList == null && !cur.loading -> markOtherCode(raw, notHere = true)
                    // Пока модели грузятся, кандидат собирается из ответа сканера.
                    else -> putBindSelect(inList ?: candidateOf(r.sku))
                }
            }
            else -> markOtherCode(raw, notHere = false)
        }
    }
}

/** Код загружен к другой модели или вообще не найден — шит остаётся открытым. */
private fun ReceiveWorkViewModel.markOtherCode(raw: String, notHere: Boolean) {
    _state.update { s ->
        val cur = s.put.bindSheet ?: return@update s
        // A selection made while the scan was resolving takes priority over the foreign-code
        // marker.
        if (cur.selected != null) return@update s
        s.copy(put = s.put.copy(bindSheet = cur.copy(otherCode = raw, otherNotHere = notHere)))
    }
}

/**
 * A SKU resolved by scanning, as a bind candidate.
 */
private fun candidateOf(sku: SkuOut) = BindCandidateOut(
    skuId = sku.id, skuCode = sku.skuCode, articleHead = sku.baseArticle,
    name = sku.name, size = sku.variantToken, imageUrl = sku.imageUrl,
)

/** Подтвердить связь: отправляет привязку штрихкода на сервер. */
internal fun ReceiveWorkViewModel.putBindConfirm() {
    val sheet = _state.value.put.bindSheet ?: return
    val sku = sheet.selected ?: return
    // The busy flag prevents a second submit while a bind request is pending.
    if (sheet.busy) return
    _state.update {
        it.copy(
            put = it.put.copy(
                bindSheet = sheet.copy(busy = true, confirmError = null),
            ),
        )
    }
    // Each confirm sends a fresh clientScanId and a quantity of 1. The target's huId and the
    // shelf's locationId go along when they exist.
    val request = BindBarcodeRequest(
        barcode = sheet.barcode,
        skuId = sku.skuId,
        clientScanId = UUID.randomUUID().toString(),
        quantity = 1,
        handlingUnitId = sheet.target?.huId,
        locationId = sheet.shelf?.locationId,
        deviceId = deviceId,
    )
    viewModelScope.launch {
        when (val r = repository.bindBarcode(receiptId, request)) {
            is WmsResult.LinkedScanDone -> applyBindSuccess(sheet, sku, r.scan)
            is WmsResult.Conflict -> applyBindConflict(sheet, r)
            is WmsResult.Offline -> _state.update { s ->
                val cur = s.put.bindSheet
                // On offline and other failures, busy is cleared and an error message is set, and
                // the sheet stays open so the user can retry.
                if (cur == null) s else s.copy(put = s.put.copy(bindSheet = cur.copy(
                    busy = false, confirmError = context.getString(R.string.rcvput_bind_confirm_offline),
                )))
            }
            else -> _state.update { s ->
                val cur = s.put.bindSheet
                if (cur == null) s else s.copy(put = s.put.copy(bindSheet = cur.copy(
                    busy = false, confirmError = refusal(r, context),
                )))
            }
        }
    }
}

/** Связь прошла: код записывается в раскладку как обычная запись PUT. */
private fun ReceiveWorkViewModel.applyBindSuccess(
    sheet: BindSheetState, sku: BindCandidateOut, scan: LinkedScanResult,
) {
    val identity = identityOf(
        skuCode = sku.skuCode, name = sku.name,
        variantToken = sku.size,
        baseArticle = sku.articleHead, scannedBarcode = sheet.barcode, imageUrl = sku.imageUrl,
    )
    val target = sheet.target
    // With a target, where becomes "→ " plus putShort of the target code. Otherwise it falls back
    // to the shelf displayCode, and with neither it is empty.
    val where = target?.let { "→ ${putShort(it.code)}" } ?: sheet.shelf?.displayCode ?: ""
    val clientOpId = UUID.randomUUID().toString()
    _state.update {
        // Quantity 1 is added under the target code, and withLine then stores the server's
        // receivedQty for the SKU.
        val now = it.put.add(
            target?.code, sheet.barcode, 1, where, System.currentTimeMillis(),
        ).withLine(skuId = sku.skuId, received = scan.receivedQty)
        // sessionQty is this barcode's line quantity in the target's contents after the add. If
        // the line held 2 before, the plate shows 3. Without a target or a matching line, it is 1.
        val sessionQty = target?.let { t -> now.contents[t.code]?.firstOrNull { line -> line.barcode == sheet.barcode }?.qty } ?: 1
        val write = PutWrite(
            clientOpId, sheet.barcode, 1, target?.code, where, scan.operationId,
            skuId = sku.skuId,
        )
        // After a bind, the flow returns to SCAN_WHAT with a WRITTEN plate marked bound. The
        // plate's shelf flag is true when the code went to a shelf and not a target.
        it.copy(
            step = WorkStep.SCAN_WHAT,
            error = null,
            beep = beep(BoxFeel.WRITTEN),
            put = now.copy(
                target = target ?: now.target,
                last = if (target != null) sheet.barcode else now.last,
                writes = now.writes + write,
                skus = now.skus + (sheet.barcode to PutSku(sku.skuId, identity)),
                touchedSku = sku.skuId,
                bindSheet = null,
                plate = PutPlate(
                    PutVerdict.WRITTEN, sheet.barcode, sessionQty,
                    target?.code ?: sheet.shelf?.displayCode,
                    shelf = target == null,
                    bound = true,
                ),
            ),
        )
    }
}

/** Код уже привязан к другому SKU: карта показывает, к какому. */
private fun ReceiveWorkViewModel.applyBindConflict(sheet: BindSheetState, r: WmsResult.Conflict) {
    // A conflict closes the sheet without recording a write. The plate shows the SKU code, name
    // and size that the barcode already belongs to.
    _state.update {
        it.copy(
            beep = beep(BoxFeel.DECISION),
            put = it.put.copy(
                bindSheet = null,
                plate = PutPlate(
                    verdict = PutVerdict.TAKEN, barcode = sheet.barcode,
                    takenSkuCode = r.takenSkuCode, takenName = r.takenName, takenSize = r.takenSize,
                ),
            ),
        )
    }
}
