package store.denco.assembler.feature.rozysk

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.data.scan.ScanClass
import store.denco.assembler.data.scan.classifyScan
import store.denco.assembler.data.scan.normalizeScan

// Режим «Места»: список спотов (ячеек), работа со спотом, «пусто» и сироты.

private const val ORPHANS_PAGE = 200

fun RozyskViewModel.selectView(places: Boolean) {
    root = if (places) RzScreen.Places else RzScreen.Queue
    _ui.update { it.copy(screen = root) }
}

fun RozyskViewModel.resetFilters() {
    _ui.update { it.copy(queue = it.queue.copy(filter = RzFilter.All, mp = RzMp.All, cabinet = null)) }
    reloadLists()
}

/** Загрузка списка спотов по текущим фильтру, МП и кабинету; append — следующая страница. */
fun RozyskViewModel.loadSpots(append: Boolean = false) {
    val cur = ui.value.spots
    // This stops a second page request while one is running or after the last page. The offset is
    // the loaded count, e.g. 50 items loaded gives a next request at offset 50.
    if (append && (cur.loadingMore || cur.loading || !cur.hasMore)) return
    // Only a full reload cancels the previous job, so an older response cannot overwrite it. An
    // append runs alongside it.
    if (!append) spotsJob?.cancel()
    _ui.update { it.copy(spots = it.spots.copy(loading = !append, loadingMore = append, failure = null)) }
    val q = ui.value.queue
    val filter = q.filter; val mp = q.mp; val cabinet = q.cabinet
    val offset = if (append) cur.items.size else 0
    spotsJob = viewModelScope.launch {
        when (val r = repo.spots(filter, mp, cabinet, offset)) {
            is RozyskResult.Ok -> {
                _ui.update {
                    // Filter, MP and cabinet are captured at launch. If any changed before the
                    // response, the result is dropped, and the newer load owns the loading flags.
                    if (it.queue.filter != filter || it.queue.mp != mp || it.queue.cabinet != cabinet) {
                        it                   // фильтр сменился во время загрузки — устаревшее
                    } else it.copy(spots = it.spots.copy(
                        data = r.value,
                        items = if (append) (it.spots.items + r.value.items).distinctBy { s -> s.key } else r.value.items,
                        loading = false, loadingMore = false, okAtMs = nowMs(),
                    ))
                }
                // счётчик собранных, но не упакованных — отдельным запросом с limit 1
                if (!append) loadPickedCount(filter, mp, cabinet)
            }
            is RozyskResult.Fail -> _ui.update {
                it.copy(spots = it.spots.copy(loading = false, loadingMore = false, failure = r.failure))
            }
        }
    }
}

private fun RozyskViewModel.loadPickedCount(filter: RzFilter, mp: RzMp, cabinet: String?) {
    viewModelScope.launch {
        // Only the size of pickedNotPacked is read. A failure or a null result leaves
        // pickedCount unchanged.
        val n = (repo.orphans(filter, mp, cabinet, 0, 1) as? RozyskResult.Ok)
            ?.value?.pickedNotPacked?.size ?: return@launch
        _ui.update {
            if (it.queue.filter != filter || it.queue.mp != mp || it.queue.cabinet != cabinet) it
            else it.copy(spots = it.spots.copy(pickedCount = n))
        }
    }
}

// ═══ spot-mode ═══

fun RozyskViewModel.openSpot(spot: RozyskSpot, here: String? = null) = _ui.update {
    it.copy(
        screen = RzScreen.Place(spot.key),
        spots = it.spots.copy(scanMiss = null, pinnedDetail = spot),
        spot = RzSpotState(spot = spot, here = here),
        placeDone = null,
    )
}

/** Скан в списке спотов: ячейка/ХЕ открывает совпавший спот, иначе код показывается как ненайденный. */
fun RozyskViewModel.spotsListScan(raw: String) {
    val s = raw.normalizeScan()
    when (classifyScan(s)) {
        ScanClass.LOCATION, ScanClass.HANDLING_UNIT -> {
            // A match opens the spot with the scan recorded as the confirmed cell.
            ui.value.spots.items.firstOrNull { s.matches(it) }?.let { openSpot(it, s); return }
            // No match shows the code without prefixes as not found.
            _ui.update { it.copy(spots = it.spots.copy(scanMiss = s.shown())) }
        }
        else -> Unit
    }
}

/** Сканы экрана запроса по ячейке. */
fun RozyskViewModel.spotScan(raw: String) {
    // Scans are ignored while a submit runs or the line sheet is open.
    val spot = ui.value.spot ?: return; if (spot.submitting || spot.sheetLine != null) return
    val s = raw.normalizeScan()
    when (classifyScan(s)) {
        ScanClass.EMPTY -> Unit
        ScanClass.LOCATION, ScanClass.HANDLING_UNIT -> {
            if (s.matches(spot.spot)) editSpot { copy(here = s, error = null, otherShelf = null) }
            else {
                // чужая ячейка: при пустой корзине и неподтверждённой ячейке открываем её спот; иначе спрашиваем подтверждение.
                val other = ui.value.spots.items.firstOrNull { s.matches(it) }
                // Jumping to another spot is allowed only with an empty cart and no confirmed
                // cell, so taken items never move to a different spot unasked.
                if (spot.cart.isEmpty() && spot.here == null && other != null) openSpot(other, s)
                else editSpot { copy(error = null, otherShelf = s) }
            }
        }
        else -> {
            val sku = spot.spot.skus.firstOrNull { sk -> sk.barcodes.any { sameBarcode(it, s) } }
            if (sku == null) { editSpot { copy(error = RzScanError.WrongItem(s)) }; return }
            // qtyNeeded is raised to at least 1, so every line accepts one take. The first line
            // not yet full is used, e.g. a line needing 2 with 2 taken is skipped.
            val line = sku.lines.firstOrNull { spot.taken(it) < it.qtyNeeded.coerceAtLeast(1) }
            if (line == null) { editSpot { copy(error = null) }; return }   // все строки SKU уже набраны
            // The take changes, so the line's opId is dropped and the next send gets a new one.
            spotOps.remove(line.lineId)
            editSpot { copy(cart = cart + (line.lineId to RzTake(taken(line) + 1, s)), error = null, failure = null) }
        }
    }
}

fun RozyskViewModel.confirmHere() = editSpot { copy(here = spot.locationCode, otherShelf = null) }

fun RozyskViewModel.acceptOtherShelf() = editSpot { copy(here = otherShelf ?: here, otherShelf = null) }

fun RozyskViewModel.stayOnSpot() = editSpot { copy(otherShelf = null) }

fun RozyskViewModel.toggleGroup(sku: RozyskSpotSku) {
    // SKUs without a code share one group key.
    val key = sku.skuCode ?: ""
    editSpot { copy(open = if (open.contains(key)) open - key else open + key) }
}

// ─── счётчик ───

/** Открыть шторку строки (null — закрыть). */
fun RozyskViewModel.openLineSheet(lineId: String?) = editSpot { copy(sheetLine = lineId) }

fun RozyskViewModel.takeNoScan(lineId: String) {
    val line = ui.value.spot?.spot?.skus.orEmpty().flatMap { it.lines }.firstOrNull { it.lineId == lineId } ?: return
    // ручное взятие: сбрасываем opId строки — следующая отправка получит новый.
    spotOps.remove(lineId)
    editSpot { copy(cart = cart + (lineId to RzTake(line.qtyNeeded.coerceAtLeast(1), null)),
        error = null, sheetLine = null) }
}

/** Ручное взятие всей позиции строки. */
fun RozyskViewModel.takeAll(lineId: String) {
    val spot = ui.value.spot ?: return
    val sku = spot.spot.skus.firstOrNull { s -> s.lines.any { it.lineId == lineId } } ?: return
    // берём тот же ШК, которым строки SKU уже лежат в корзине
    val code = sku.lines.firstNotNullOfOrNull { spot.cart[it.lineId]?.barcode }
    val take = sku.lines.associate { line ->
        line.lineId to RzTake(line.qtyNeeded.coerceAtLeast(1), spot.cart[line.lineId]?.barcode ?: code)
    }
    take.keys.forEach { spotOps.remove(it) }
    editSpot { copy(cart = cart + take, error = null, sheetLine = null) }
}

/** Ручное взятие SKU в пределах остатка на месте. */
fun RozyskViewModel.takeAllSku(skuCode: String) {
    val spot = ui.value.spot ?: return
    val sku = spot.spot.skus.firstOrNull { it.skuCode.orEmpty() == skuCode } ?: return
    val code = sku.lines.firstNotNullOfOrNull { spot.cart[it.lineId]?.barcode }
    // A qtyOnHand of 0 or less means no limit. Example: qtyOnHand 5, nothing taken, lines needing
    // 2 and 4 get 2 and 3.
    var left = if (sku.qtyOnHand > 0) sku.qtyOnHand - spot.takenIn(sku) else Int.MAX_VALUE
    val take = LinkedHashMap<String, RzTake>()
    for (line in sku.lines) {
        val need = line.qtyNeeded.coerceAtLeast(1) - spot.taken(line)
        if (need <= 0) continue
        val may = minOf(need, left)
        // The on-hand stock is used up, so later lines get nothing.
        if (may <= 0) break
        // The stored qty is cumulative: what is already taken plus this addition.
        take[line.lineId] = RzTake(spot.taken(line) + may, spot.cart[line.lineId]?.barcode ?: code)
        left -= may
    }
    take.keys.forEach { spotOps.remove(it) }
    editSpot { copy(cart = cart + take, error = null) }
}

/** Сброс взятий SKU; следующая отправка получит новые opId. */
fun RozyskViewModel.resetSkuTake(skuCode: String) {
    val sku = ui.value.spot?.spot?.skus?.firstOrNull { it.skuCode.orEmpty() == skuCode } ?: return
    sku.lines.forEach { spotOps.remove(it.lineId) }
    editSpot { copy(cart = cart - sku.lines.map(RozyskSpotLine::lineId).toSet()) }
}

fun RozyskViewModel.resetTake(lineId: String) {
    spotOps.remove(lineId)
    editSpot { copy(cart = cart - lineId, sheetLine = null) }
}

fun RozyskViewModel.lineNotHere(lineId: String) {
    val spot = ui.value.spot ?: return
    val op = newOpId()
    // Clears the sheet and the previous error before the request.
    editSpot { copy(sheetLine = null, failure = null) }   // уводит шторку и ошибку прошлой попытки
    viewModelScope.launch {
        when (val r = repo.nothere(lineId, op, spot.spot.locationId, spot.spot.locationCode)) {
            is RozyskResult.Ok -> {
                markDirty()
                editSpot {
                    // выбывшая строка не должна остаться ни в SKU спота, ни в корзине.
                    copy(
                        spot = this.spot.copy(skus = this.spot.skus.map { it.copy(
                            lines = it.lines.filterNot { l -> l.lineId == lineId }) }.filter { it.lines.isNotEmpty() }),
                        cart = cart - lineId,
                    )
                }
            }
            is RozyskResult.Fail ->
                editSpot { copy(failure = r.failure) }
        }
    }
}

fun RozyskViewModel.openSpotOrder(lineId: String) {
    val spot = ui.value.spot ?: return
    val line = spot.spot.skus.flatMap { it.lines }.firstOrNull { it.lineId == lineId } ?: return
    editSpot { copy(sheetLine = null) }
    enterOrder(line.orderId, null)
}

fun RozyskViewModel.openSpotPosition(lineId: String) {
    val spot = ui.value.spot ?: return
    val sku = spot.spot.skus.firstOrNull { s -> s.lines.any { it.lineId == lineId } } ?: return
    val line = sku.lines.first { it.lineId == lineId }
    editSpot { copy(sheetLine = null) }
    enterOrder(line.orderId, null)
    openPosition(sku.position(line))
}

// ─── сабмит матрицы в ячейку ───

/** Отправка корзины спота в подтверждённую ячейку. */
fun RozyskViewModel.recordSpot() {
    val spot = ui.value.spot ?: return; val here = spot.here ?: return
    if (spot.cart.isEmpty() || spot.submitting) return
    // getOrPut keeps one opId per line across repeated submits until the take changes or the line
    // is sent.
    val work = spot.spot.skus.flatMap { sku -> sku.lines.mapNotNull { line ->
        spot.cart[line.lineId]?.let { take -> RzSent(sku, line, take,
            spotOps.getOrPut(line.lineId) { newOpId() }) }
    } }
    editSpot { copy(submitting = true, failure = null) }
    viewModelScope.launch {
        val (sent, failed, failure) = send(work, here)
        // If nothing went out, the user stays on the spot with the cart intact.
        if (sent.isEmpty()) {
            editSpot { copy(submitting = false, failure = failure) }
            return@launch
        }
        markDirty()
        // Failed lines keep their opId, both in spotOps and inside RzSent, so a retry reuses it.
        sent.forEach { spotOps.remove(it.line.lineId) }
        val set = sent.map { it.line.lineId }.toSet()
        editSpot {
            // отправленные строки убираем из спота и корзины
            val next = this.spot.copy(skus = this.spot.skus.map { it.copy(
                lines = it.lines.filterNot { l -> l.lineId in set }) }.filter { it.lines.isNotEmpty() })
            copy(spot = next, cart = cart - set, submitting = false, failure = failure)
        }
        // The result screen is shown even on partial failure; failed lines go there for
        // retrySpotFailed.
        _ui.update { it.copy(screen = RzScreen.PlaceDone,
            placeDone = RzPlaceDoneState(here.shown(), sent, failed, failure)) }
        refreshIfDirty()
    }
}

/** Повторная отправка строк, не ушедших с прошлой попытки. */
fun RozyskViewModel.retrySpotFailed() {
    val pd = ui.value.placeDone ?: return
    if (pd.failed.isEmpty() || pd.retrying) return
    // Once the spot state is gone, this falls back to the code stored for display.
    val here = ui.value.spot?.here ?: pd.code
    _ui.update { it.copy(placeDone = pd.copy(retrying = true)) }
    viewModelScope.launch {
        val (sent, failed, failure) = send(pd.failed, here)
        sent.forEach { spotOps.remove(it.line.lineId) }
        if (sent.isNotEmpty()) markDirty()
        _ui.update {
            // Retried successes are appended to done, and failed is replaced by this attempt's
            // leftovers.
            it.copy(placeDone = it.placeDone?.let { d -> d.copy(done = d.done + sent, failed = failed,
                failure = failure, retrying = false) })
        }
        refreshIfDirty()
    }
}

/** Шлёт строки по одной; возвращает отправленные, неотправленные и последнюю ошибку. */
private suspend fun RozyskViewModel.send(work: List<RzSent>, here: String)
: Triple<List<RzSent>, List<RzSent>, RozyskFailure?> {
    val sent = ArrayList<RzSent>(); val failed = ArrayList<RzSent>(); var failure: RozyskFailure? = null
    // Lines are sent one by one. failure keeps only the last error.
    work.forEach { s ->
        when (val r = repo.found(s.line.lineId,
            RozyskFoundRequest(s.opId, here, s.take.barcode, s.take.qty))) {
            is RozyskResult.Ok -> sent += s.copy(result = r.value)
            is RozyskResult.Fail -> { failed += s; failure = r.failure }
        }
    }
    return Triple(sent, failed, failure)
}

// ─── карьера по ячейкам ───

fun RzUi.nextSpot(): RozyskSpot? {
    val cur = spot?.spot?.key
    // The current spot and spots crossed out by spotEmpty are skipped, in the order of
    // spots.ordered.
    return spots.ordered.firstOrNull { it.key != cur && it.key !in spots.crossed }
}

/** Следующая не вычеркнутая ячейка; если её нет — к списку мест. */
fun RozyskViewModel.spotNext() {
    val next = ui.value.nextSpot()
    if (next == null) { toSpots(); return }
    openSpot(next)
}

fun RozyskViewModel.toSpots() {
    root = RzScreen.Places
    _ui.update { it.copy(screen = RzScreen.Places, spot = null, placeDone = null) }
    refreshIfDirty()
}

/** «Пусто»: строки спота, которых нет в корзине, уходят в nothere через 5 секунд;
 *  до этого ячейку можно вернуть через undo. */
fun RozyskViewModel.spotEmpty() {
    val spot = ui.value.spot ?: return
    // pendingEmpty holds only one batch. Flushing first sends the previous batch before it is
    // overwritten below.
    flushEmpty()                                // два «пусто» подряд не теряют предыдущее
    // Lines already in the cart were found here, so only untouched lines are reported as not here.
    val batch = spot.spot.skus.flatMap { it.lines }.filterNot { it.lineId in spot.cart }
        .map { PendingNotHere(it.lineId, spot.spot.locationId, spot.spot.locationCode, newOpId()) }
    val cracked = spot.spot.key
    _ui.update { it.copy(spots = it.spots.copy(crossed = it.spots.crossed + cracked,
        undo = RzUndo(cracked, spot.spot.locationCode), emptyFailure = null)) }
    pendingEmpty = batch
    // The timer clears pendingEmptyJob before dispatching, so an undo arriving after the 5_000 ms
    // sees null and is refused. pendingEmpty stays set until dispatchEmpty narrows it to the
    // failed lines.
    pendingEmptyJob = viewModelScope.launch { delay(5_000); pendingEmptyJob = null; dispatchEmpty(batch) }
    val next = ui.value.nextSpot()
    if (next != null) { openSpot(next); return }
    _ui.update { it.copy(screen = RzScreen.Places, spot = null) }
}

fun RozyskViewModel.undoSpotEmpty() {
    val undo = ui.value.spots.undo ?: return
    // A null job means the batch was already dispatched, either by the timer or by flushEmpty, so
    // undo can no longer hold back the nothere requests.
    if (pendingEmptyJob == null) return         // таймер ушёл — undo поздно, дошло
    pendingEmptyJob?.cancel(); pendingEmptyJob = null; pendingEmpty = null
    // undo holds the crossed spot key, so this reverses the crossing added in spotEmpty.
    _ui.update { it.copy(spots = it.spots.copy(crossed = it.spots.crossed - undo.locationId, undo = null)) }
}

fun RozyskViewModel.retrySpotEmpty() {
    val batch = pendingEmpty ?: return
    _ui.update { it.copy(spots = it.spots.copy(emptyFailure = null)) }
    dispatchEmpty(batch)
}

/** Отправить отложенное «пусто» сразу, не дожидаясь таймера. */
fun RozyskViewModel.flushEmpty() {
    val batch = pendingEmpty ?: return
    if (pendingEmptyJob == null && ui.value.spots.emptyFailure == null) return   // в пути — ждём; не ушедшую (emptyFailure) шлём снова
    pendingEmptyJob?.cancel(); pendingEmptyJob = null
    dispatchEmpty(batch)
}

/** Шлёт nothere по всем строкам партии; неотправленные остаются в pendingEmpty для повтора. */
private fun RozyskViewModel.dispatchEmpty(batch: List<PendingNotHere>) {
    viewModelScope.launch {
        // Requests go one at a time. Only the lines whose nothere failed are kept for
        // retrySpotEmpty.
        val failed = batch.filter { e ->
            repo.nothere(e.lineId, e.opId, e.locationId, e.code) is RozyskResult.Fail
        }
        if (failed.size < batch.size) markDirty()   // хоть одна строка ушла — список нужно перечитать
        // пока шли запросы, могла появиться новая партия — её не трогаем.
        if (pendingEmpty != batch) return@launch
        pendingEmpty = failed.ifEmpty { null }
        // Undo ends once the current batch is dispatched. Any failure is shown as Offline, whatever the actual
        // failure kind.
        _ui.update { it.copy(spots = it.spots.copy(undo = null, emptyFailure = if (failed.isEmpty()) null
            else RozyskFailure(RozyskFailure.Kind.Offline))) }
    }
}

// ─── сироты ───

fun RozyskViewModel.openOrphans() {
    _ui.update { it.copy(screen = RzScreen.NoPlace, orphans = RzOrphansState()) }
    loadOrphans()
}

fun RozyskViewModel.loadOrphans() {
    val q = ui.value.queue
    _ui.update { it.copy(orphans = (it.orphans ?: RzOrphansState()).copy(loading = true, failure = null)) }
    viewModelScope.launch {
        when (val r = repo.orphans(q.filter, q.mp, q.cabinet, 0, ORPHANS_PAGE)) {
            is RozyskResult.Ok -> _ui.update { it.copy(orphans = it.orphans?.copy(data = r.value, loading = false)) }
            is RozyskResult.Fail -> _ui.update { it.copy(orphans = it.orphans?.copy(loading = false, failure = r.failure)) }
        }
    }
}

fun RozyskViewModel.openOrphan(o: RozyskOrphan) {
    enterOrder(o.orderId, null)
    openPosition(o.position())
}

fun RozyskViewModel.openPicked(o: RozyskPickedItem) {
    enterOrder(o.orderId, null)
    openPosition(o.position())
}

/** Скан ШК в списке сирот: совпадение открывает позицию и сразу ищет её этим ШК. */
fun RozyskViewModel.orphanScan(raw: String) {
    val s = raw.normalizeScan()
    val sc = classifyScan(s)
    // Cell and handling-unit scans mean nothing in the orphans list.
    if (sc == ScanClass.EMPTY || sc == ScanClass.LOCATION || sc == ScanClass.HANDLING_UNIT) return
    val match = ui.value.orphans?.data?.items?.firstOrNull { o -> o.barcodes.any { sameBarcode(it, s) } }
    if (match == null) {
        _ui.update { it.copy(orphans = it.orphans?.copy(error = RzScanError.WrongItem(s))) }
    } else {
        _ui.update { it.copy(orphans = it.orphans?.copy(error = null)) }
        // The order matters: the position opens first, then find mode starts, then the same scan
        // is fed to it.
        openOrphan(match); startFind(); findScan(s)
    }
}

// ─── хелперы ───

private inline fun RozyskViewModel.editSpot(edit: RzSpotState.() -> RzSpotState) =
    _ui.update { u -> u.spot?.let { u.copy(spot = it.edit()) } ?: u }

private fun String.spotKey(): String = plainCode().removePrefix("HU:".lowercase())

internal fun String.shown(): String =
    trim().removePrefix("HU:").removePrefix("DENCO:")       // код для показа — без префиксов

/** Скан совпадает со спотом: код ячейки, её родителя или ШК единиц хранения спота и его SKU. */
private fun String.matches(spot: RozyskSpot): Boolean {
    val key = spotKey()
    // Matches the cell itself, its parent, or a storage unit of the spot or its SKUs, all
    // normalized through spotKey.
    if (key == spot.locationCode.spotKey() || key == spot.parentCode?.spotKey()) return true
    val codes = spot.units.scanCodes() + spot.skus.flatMap { it.units.scanCodes() }
    return codes.any { key == it.spotKey() }
}
