/*
 * Extension functions on ClientStocktakeViewModel that handle box scans, corrections and the
 * journal for the open cell of a stocktake card. Each one reads _ui.value and changes it with
 * _ui.update. Remote calls run in viewModelScope, and their results are applied only if the
 * matching part of the state is still current. Voiding and recounting set the cell's fixing flag
 * and run under scanLock. They then clear the scan memory (seen, lastPlain, lastCode) so the
 * affected codes can be scanned again.
 */
package store.denco.assembler.feature.wms.clientstocktake

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import store.denco.assembler.data.wms.StocktakeJournalItemDto

/** Префикс кода коробки (HU); при сравнении кодов отбрасывается. */
private const val HU_PREFIX = "HU:"

/** Вердикт «коробка здесь» с ожидаемым количеством; код показывается без префикса. */
fun ClientStocktakeViewModel.boxVerdict(b: StBox, where: String?) = StVerdict(StVerdictKind.BoxHere, shortHu(b.code), expected = b.expected, where = where, seq = ++verdictSeq)

/** Скан коробки: сначала ищется среди коробок ячейки, иначе запрашивается у сервера. */
fun ClientStocktakeViewModel.scanBox(code: String) {
    // Without a card id or an open cell the scan is ignored, and no verdict is shown.
    val card = _ui.value.route?.card ?: return
    val cast = card.id ?: return
    val cell = _ui.value.cell ?: return
    // The barcode is compared with the raw scan, and the box code with the scan minus the
    // case-sensitive HU: prefix, both ignoring case, so "HU:A1" matches a box coded "a1".
    cell.boxes.firstOrNull { it.barcode.equals(code, true) || it.code.equals(code.removePrefix(HU_PREFIX), true) }?.let { box ->
        _ui.update { it.copy(cell = it.cell?.copy(verdict = boxVerdict(box, cell.code), looseMode = false, litBox = box)) }
        return
    }
    // The server reply is applied to the cell that is current when it arrives, not to the one
    // captured above.
    viewModelScope.launch {
        when (val r = remote.handlingUnit(cast, code)) {
            is StResult.Ok -> _ui.update { ui ->
                val fresh = r.value
                // If the cell was closed while the request ran, the reply is dropped.
                val here = ui.cell ?: return@update ui
                // не найдена или лежит в другой ячейке — спрашиваем пользователя
                val asCode = fresh.code ?: code
                // A missing id becomes an empty string, and a missing server code falls back to
                // the scanned text.
                val box = StBox(fresh.handlingUnitId ?: "", asCode, code, fresh.unitsExpected, emptyList())
                // There are three outcomes: an unknown code asks Unknown, the same location lights
                // the box at once without a question, and any other location asks Moved with the
                // server's location code.
                val ask = when {
                    !fresh.found -> StBoxAsk.Unknown(code.removePrefix(HU_PREFIX))
                    fresh.locationId == here.locationId -> {
                        return@update ui.copy(cell = here.copy(litBox = box, verdict = boxVerdict(box, here.code), looseMode = false))
                    }
                    else -> StBoxAsk.Moved(asCode, fresh.locationCode, fresh.handlingUnitId ?: "")
                }
                ui.copy(cell = here.copy(boxAsk = ask))
            }
            is StResult.Fail -> setVerdict(StVerdict(StVerdictKind.Refused, detail = r.failure.detail), false)
        }
    }
}

/** Ответ на вопрос о коробке. «Здесь» для перемещённой — подсвечиваем её; иначе вопрос просто закрывается. */
fun ClientStocktakeViewModel.answerBox(here: Boolean) = _ui.update { ui ->
    val cell = ui.cell ?: return@update ui
    val moved = cell.boxAsk as? StBoxAsk.Moved
    // Only "here" on a Moved question lights the box; it is rebuilt with no barcode and an
    // expected count of 0, because the question keeps only the id and code.
    if (here && moved != null) {
        val box = StBox(moved.boxId, moved.code, null, 0, emptyList())
        ui.copy(cell = cell.copy(litBox = box, verdict = boxVerdict(box, cell.code), looseMode = false, boxAsk = null))
    }
    else ui.copy(cell = cell.copy(boxAsk = null, litBox = if (cell.boxAsk is StBoxAsk.Unknown) null else cell.litBox))
}

/** Ответ на «была в другой ячейке»: «да» — открыть ту ячейку. */
fun ClientStocktakeViewModel.goElsewhere(go: Boolean) {
    val elsewhere = _ui.value.cell?.elsewhere ?: return
    // The prompt is cleared before openCell so it does not reappear in the new cell.
    _ui.update { it.copy(cell = it.cell?.copy(elsewhere = null)) }
    if (go) openCell(elsewhere)
}

/** Скрывает предложение отмены, если оно всё ещё относится к скану [seq]. */
fun ClientStocktakeViewModel.dismissUndo(seq: Long) = _ui.update { it.copy(cell = it.cell?.takeIf { c -> c.undo?.seq == seq }?.copy(undo = null) ?: it.cell) }

/** Отмена последнего скана. */
fun ClientStocktakeViewModel.undoLast() {
    val last = _ui.value.cell?.undo ?: return
    // The offer is removed before the request, so a second tap finds nothing and returns.
    _ui.update { it.copy(cell = it.cell?.copy(undo = null)) }
    voidScan(last.opId, last.code)
}

/** Отмена скана из журнала. */
fun ClientStocktakeViewModel.voidItem(item: StocktakeJournalItemDto) = voidScan(item.scanId, item.code)

private fun ClientStocktakeViewModel.voidScan(scanId: String, code: String?) {
    val cast = _ui.value.route?.card?.id ?: return
    val now = _ui.value.cell
    // fixing is set synchronously before launch, so a second void or recount started meanwhile is
    // ignored.
    if (now?.fixing == true) return
    _ui.update { it.copy(cell = it.cell?.copy(fixing = true)) }
    viewModelScope.launch {
        // scanLock serializes this with the other holders of the lock while the scan memory is
        // changed.
        scanLock.withLock {
            when (val r = remote.void(cast, scanId)) {
                is StResult.Ok -> {
                    // Forgetting the code lets it be scanned again.
                    if (code != null) seen.remove(code)
                    lastPlain = null; lastCode = null
                    // The cell is redrawn only if the user is still on the location the voided
                    // scan belonged to.
                    if (_ui.value.cell?.locationId == r.value.locationId) showCell(r.value, StVerdict(StVerdictKind.Voided))
                    // обновить открытые списки сканов и журнал
                    _ui.value.cell?.scans?.let { openScans(it.skuId) }
                    _ui.value.journal?.let { loadJournal(it.all) }
                }
                is StResult.Fail -> setVerdict(StVerdict(StVerdictKind.Refused, detail = r.failure.detail), false)
            }
            // This runs after both outcomes, still under the lock, so fixing does not stay set.
            _ui.update { it.copy(cell = it.cell?.copy(fixing = false)) }
        }
    }
}

/** Открывает сканы по товару в ячейке; null — закрывает. */
fun ClientStocktakeViewModel.openScans(skuId: String?) {
    val cast = _ui.value.route?.card?.id ?: return
    val cell = _ui.value.cell ?: return
    if (skuId == null) { _ui.update { it.copy(cell = it.cell?.copy(scans = null)) }; return }
    val line = cell.lines.firstOrNull { it.skuId == skuId } ?: return
    // The panel opens at once with the name and marking and is filled when the request returns.
    _ui.update { it.copy(cell = it.cell?.copy(scans = StScans(skuId, line.name, line.marked))) }
    viewModelScope.launch {
        val r = remote.journal(cast, cell.locationId, skuId)
        _ui.update { ui ->
            val s = ui.cell?.scans?.takeIf { it.skuId == skuId } ?: return@update ui
            ui.copy(cell = ui.cell?.copy(
                scans = when (r) {
                    is StResult.Ok -> s.copy(items = r.value.items, failure = null)
                    is StResult.Fail -> s.copy(failure = r.failure, items = emptyList())
                },
            ))
        }
    }
}

fun ClientStocktakeViewModel.openMenu(open: Boolean) = _ui.update { it.copy(cell = it.cell?.copy(menu = open)) }

/** Запрос пересчёта коробки [boxId] или, без неё, всей ячейки. */
fun ClientStocktakeViewModel.askRecount(boxId: String?) = _ui.update { ui ->
    val cell = ui.cell ?: return@update ui
    // A null or unmatched boxId falls back to the whole cell, labelled cell.code with count
    // cell.found.
    val box = boxId?.let { id -> cell.boxes.firstOrNull { it.id == id } }
    ui.copy(cell = cell.copy(menu = false, recountAsk = StRecount(box?.id, box?.let { shortHu(it.code) } ?: cell.code, box?.counted ?: cell.found)))
}

fun ClientStocktakeViewModel.cancelRecount() = _ui.update { it.copy(cell = it.cell?.copy(recountAsk = null)) }

/**
 * Sends the recount prepared by askRecount; the question is closed and fixing is set before the
 * request.
 */
fun ClientStocktakeViewModel.confirmRecount() {
    val cast = _ui.value.route?.card?.id ?: return
    val cell = _ui.value.cell ?: return
    val ask = cell.recountAsk ?: return
    // Without a locationId nothing happens and the question stays open.
    val location = cell.locationId ?: return
    _ui.update { it.copy(cell = it.cell?.copy(recountAsk = null, fixing = true)) }
    viewModelScope.launch {
        scanLock.withLock {
            when (val r = remote.recount(cast, location, ask.boxId)) {
                is StResult.Ok -> {
                    // забыть коды, отсканированные в этой ячейке
                    seen.entries.removeAll { it.value == cell.code }
                    lastPlain = null; lastCode = null
                    // The Voided verdict carries the count shown in the question.
                    showCell(r.value, StVerdict(StVerdictKind.Voided, counted = ask.counted))
                }
                is StResult.Fail -> setVerdict(StVerdict(StVerdictKind.Refused, detail = r.failure.detail), false)
            }
            _ui.update { it.copy(cell = it.cell?.copy(fixing = false)) }
        }
    }
}

fun ClientStocktakeViewModel.openJournal(all: Boolean) {
    _ui.update { it.copy(
        screen = StScreen.Journal(all), cell = it.cell?.copy(menu = false),
    ) }
    loadJournal(all)
}

private fun ClientStocktakeViewModel.loadJournal(all: Boolean) {
    val cast = _ui.value.route?.card?.id ?: return
    // журнал всей карточки или только текущей ячейки
    val location = if (all) null else _ui.value.cell?.locationId
    // The journal resets to an empty one for the chosen tab; the screen changes only if the
    // journal is already shown, so a refresh from voidScan does not navigate.
    _ui.update { it.copy(journal = StJournal(all), screen = if (it.screen is StScreen.Journal) StScreen.Journal(all) else it.screen) }
    viewModelScope.launch {
        val r = remote.journal(cast, location, null)
        _ui.update { ui ->
            val journal = ui.journal?.takeIf { it.all == all } ?: return@update ui
            ui.copy(journal = when (r) {
                is StResult.Ok -> StJournal(all, items = r.value.items)
                is StResult.Fail -> StJournal(all, failure = r.failure, items = emptyList())
            })
        }
    }
}

/**
 * Switching tabs reloads from scratch.
 */
fun ClientStocktakeViewModel.journalTab(all: Boolean) = loadJournal(all)
