/*
 * Runs a client stocktake on the phone: the list of stocktakes, the route of cells for one
 * stocktake, and the cell screen where goods and marking codes are counted. All screen state lives
 * in one StUi held by a MutableStateFlow, and every change is an atomic update that copies the
 * previous state. onScan routes each scan by the current screen to opening a cell, scanning a box
 * or counting goods. Server calls go through remote, and scans, manual counts and cell closing are
 * run one at a time under scanLock. Results become verdicts with fresh sequence numbers; queued
 * results are counted locally by matching the line barcode, while seen, lastPlain and lastCode
 * remember recent scans to catch duplicates, link marking codes and confirm quick repeats.
 */
package store.denco.assembler.feature.wms.clientstocktake

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import store.denco.assembler.core.hhmmLabel
import store.denco.assembler.data.crpt.CrptCodeParser
import store.denco.assembler.data.crpt.CrptParseResult
import store.denco.assembler.data.outbox.isQueued
import store.denco.assembler.data.scan.ScanClass
import store.denco.assembler.data.scan.classifyScan
import store.denco.assembler.data.wms.StocktakeCardDto
import store.denco.assembler.data.wms.StocktakeCellDto
import store.denco.assembler.data.wms.StocktakeRouteCellDto
import store.denco.assembler.data.wms.StocktakeScanOut
import store.denco.assembler.data.wms.StocktakeScanRequest
import store.denco.assembler.data.wms.WmsResult

/**
 * remote makes every server call; device supplies the user id and whether the intro was already
 * shown, and defaults to NoStocktakeDevice.
 */
class ClientStocktakeViewModel @Inject constructor(
    internal val remote: StocktakeRemote,
    private val device: StocktakeDevice = NoStocktakeDevice,
) : ViewModel() {
    /**
     * The single source of screen state; every method changes it only through update with copy, so
     * concurrent coroutines each apply their change to the latest state.
     */
    internal val _ui = MutableStateFlow(StUi())
    val ui: StateFlow<StUi> = _ui.asStateFlow()

    /** Сканы, правки счёта и закрытие ячейки уходят на сервер строго по одному. */
    internal val scanLock = Mutex()

    /** Уже засчитанные коды маркировки → код ячейки, где их засчитали. */
    internal val seen = HashMap<String, String>()

    /** Инвентаризация, к которой относится [seen]. */
    private var seenFor: String? = null

    /** Последний немаркированный скан: код ячейки и позиция. Код маркировки, пришедший
     * следом на ту же позицию, привязывается к ней, а не считается ещё раз. */
    internal var lastPlain: Pair<String, String?>? = null

    /** Последний НЕмаркированный скан и его время. Тот же код раньше чем через [REPEAT_MS]
     * не отправляем сразу, а переспрашиваем. */
    internal var lastCode: Pair<String, Long>? = null

    /** Номер вердикта: растёт при каждом новом вердикте, чтобы одинаковые вердикты
     * различались. */
    internal var verdictSeq: Long = 0L

    /**
     * Stamp written to a line's touched field each time bump or link changes it; a higher value
     * means a more recent change.
     */
    private var touch = 0L
    /**
     * Grows with every undo offer, so two offers for the same code and operation still differ.
     */
    private var undoSeq = 0L

    /** clientOpId для каждой операции на сервере. */
    internal var newOpId: () -> String = { UUID.randomUUID().toString() }
    /**
     * Clock for the repeat window in scanGoods and for lastCode timestamps; it can be replaced the
     * same way as newOpId.
     */
    internal var now: () -> Long = { System.currentTimeMillis() }

    /**
     * The list starts loading as soon as the ViewModel is created.
     */
    init {
        loadList()
    }

    // ── список инвентаризаций ────────────────────────────────────────────

    fun loadList() {
        // The old failure is cleared before the request, so a stale error is not shown next to the
        // spinner.
        _ui.update { it.copy(list = it.list.copy(loading = true, failure = null)) }
        viewModelScope.launch {
            // On success the whole list state is rebuilt, so every field other than items and
            // loading returns to the StListState default.
            when (val r = remote.list()) {
                is StResult.Ok ->
                    _ui.update { it.copy(list = StListState(items = r.value.items, loading = false)) }
                is StResult.Fail ->
                    _ui.update { it.copy(list = it.list.copy(loading = false, failure = r.failure)) }
            }
        }
    }

    /** Войти в маршрут инвентаризации. */
    fun openStocktake(card: StocktakeCardDto) {
        // Read before the state update so the route opens with the intro already showing the first
        // time.
        val intro = !device.introSeen()
        // Duplicate memory is kept per stocktake: reopening the same card keeps the known marking
        // codes, and opening another card forgets them.
        if (seenFor != card.id) seen.clear()
        seenFor = card.id
        // Any previous cell is dropped, and the route starts from a fresh StRouteState before
        // loadRoute fills it.
        _ui.update { it.copy(screen = StScreen.Route, route = StRouteState(card = card, meId = device.userId), cell = null, intro = intro) }
        loadRoute()
    }

    /** Показать справку поверх текущего экрана. */
    fun openHelp() = _ui.update { it.copy(intro = true) }

    /** Закрыть справку и запомнить, что вступление просмотрено. */
    fun closeHelp() {
        device.markIntroSeen()
        _ui.update { it.copy(intro = false) }
    }

    /** Показать или скрыть завершённые инвентаризации в списке. */
    fun toggleListDone() = _ui.update { it.copy(list = it.list.copy(showDone = !it.list.showDone)) }

    /** Развернуть или свернуть дополнительное меню маршрута. */
    fun toggleRouteMore() = _ui.update { it.copy(route = it.route?.let { route -> route.copy(moreExpanded = !route.moreExpanded) }) }

    /** Забрать себе ячейку, занятую другим: открываем её повторно с перехватом. */
    fun takeOver() {
        // Takeover needs both an open stocktake and a cell screen.
        val id = _ui.value.route?.card?.id ?: return
        val current = _ui.value.cell ?: return
        // Only a cell reported busy can be taken over, and a request already in flight is not
        // repeated.
        if (!current.busy || current.takeover === StTakeover.Loading) return
        _ui.update { it.copy(cell = it.cell?.copy(takeover = StTakeover.Loading)) }
        viewModelScope.launch {
            // On success showCell rebuilds the cell state from the server answer. On failure only
            // a Refused kind ends in the Refused state; any other failure returns to Idle so the
            // user can try again.
            when (val r = remote.open(id, current.code, takeover = true)) {
                is StResult.Ok -> showCell(r.value)
                is StResult.Fail -> _ui.update {
                    it.copy(
                        cell = it.cell?.copy(
                            takeover = if (r.failure.kind == StFailure.Kind.Refused) StTakeover.Refused else StTakeover.Idle,
                            takeoverFailure = r.failure,
                        ),
                    )
                }
            }
        }
    }

    /**
     * Fetches the route for the open card and fills in its cells, the units counted and whether
     * the stocktake is cancelled; without an open card it does nothing.
     */
    fun loadRoute() {
        val id = _ui.value.route?.card?.id ?: return
        _ui.update { it.copy(route = it.route?.copy(loading = true, failure = null)) }
        viewModelScope.launch {
            when (val r = remote.route(id)) {
                is StResult.Ok -> _ui.update { s ->
                    s.copy(
                        route = s.route?.copy(
                            loading = false,
                            cells = r.value.cells,
                            unitsCounted = r.value.unitsCounted,
                            cancelled = r.value.status == STATUS_CANCELLED,
                        ),
                    )
                }
                is StResult.Fail -> _ui.update { it.copy(route = it.route?.copy(loading = false, failure = r.failure)) }
            }
        }
    }

    fun toggleRouteDone() {
        _ui.update { it.copy(route = it.route?.let { route -> route.copy(doneExpanded = !route.doneExpanded) }) }
    }

    // ── сканер: одна рамка на все экраны ─────────────────────────────────

    fun onScan(raw: String) {
        // Scanner input is trimmed, and an empty or all-whitespace scan is ignored.
        val value = raw.trim()
        if (value.isEmpty()) return
        when (_ui.value.screen) {
            StScreen.List, is StScreen.Finish, is StScreen.Journal -> return // здесь сканер не ждут
            // On the route and search screens only location or handling-unit codes act, by opening
            // that cell; goods codes are ignored there.
            StScreen.Route, StScreen.Find -> if (isPlace(value)) openCell(value)
            StScreen.Cell -> {
                // A handling-unit code counts as a box only once the cell has a locationId. While
                // the cell is still loading the same code fails this test, passes isPlace and is
                // opened as a cell instead.
                if (classifyScan(value) == ScanClass.HANDLING_UNIT && _ui.value.cell?.locationId != null) scanBox(value)
                else if (isPlace(value)) openCell(value)
                else scanGoods(value)
            }
        }
    }

    /**
     * Location and handling-unit codes both count as places that can be opened as a cell.
     */
    private fun isPlace(code: String): Boolean {
        val scanClass = classifyScan(code)
        return scanClass == ScanClass.LOCATION || scanClass == ScanClass.HANDLING_UNIT
    }

    // ── ячейка ───────────────────────────────────────────────────────────

    fun openRouteCell(cell: StocktakeRouteCellDto) = openCell(cell.locationCode)

    /** Открыть ячейку по коду. */
    fun openCell(code: String) {
        // The previous cell's state is replaced here by a bare StCellState with just the code, so
        // showCell can carry over only what that fresh state holds.
        val id = _ui.value.route?.card?.id ?: return
        _ui.update { it.copy(screen = StScreen.Cell, cell = StCellState(code = code)) }
        viewModelScope.launch {
            when (val r = remote.open(id, code)) {
                is StResult.Ok -> showCell(r.value)
                // 409 без «cancelled» — ячейку сейчас считает другой; 409 с «cancelled» —
                // инвентаризация отменена.
                is StResult.Fail -> {
                    // Example: 409 with detail "stocktake cancelled" gives cancelled; 409 with a
                    // null detail gives busy, because null?.contains is not true; any other code
                    // gives neither, and the failure is shown.
                    val busy = r.failure.code == HTTP_CONFLICT && r.failure.detail?.contains(STATUS_CANCELLED) != true
                    val cancelled = r.failure.code == HTTP_CONFLICT && r.failure.detail?.contains(STATUS_CANCELLED) == true
                    _ui.update {
                        it.copy(
                            cell = it.cell?.copy(
                                loading = false,
                                failure = if (busy) null else r.failure,
                                busy = busy,
                                busyBy = if (busy) StBusyBy(r.failure.openedBy, r.failure.openedByName, r.failure.openedAt) else null,
                            ),
                            route = it.route?.let { route -> route.copy(cancelled = route.cancelled || cancelled) },
                        )
                    }
                }
            }
        }
    }

    /**
     * Repeats openCell with the current cell's code; nothing happens when no cell is open.
     */
    fun retryCell() = _ui.value.cell?.code?.let { openCell(it) }

    /** Показать ответ сервера по ячейке. [verdict], если задан, показывается вместо
     * вычисленного, с новым номером. */
    internal fun showCell(c: StocktakeCellDto, verdict: StVerdict? = null) {
        // Lines with expected 0 are built as extra lines. The Ready or EmptyCell default keeps its
        // own seq, and only a supplied verdict is renumbered.
        _ui.update { s ->
            val freshLines = c.lines.map { it.toLine(it.expected == 0) }
            // Исходный вердикт: пустая ячейка или готова к счёту.
            val ready = StVerdict(if (freshLines.isEmpty()) StVerdictKind.EmptyCell else StVerdictKind.Ready)
            val freshBoxes = c.boxes.map { it.toBox() }
            // Per-cell screen state (toggles, scans, loose mode, lit box) survives only when the
            // answer is for the same location; a different cell starts clean.
            val keptCell = s.cell?.takeIf { it.locationId == c.locationId }
            val newVerdict: StVerdict
            val litBox: StBox?
            when {
                // Скан назвал короб: подсвечиваем его, даже если среди коробов ячейки его нет.
                c.scannedBox != null -> {
                    // If the scanned box is not among the cell's boxes, a bare box with zero units
                    // and no lines is built so it can still be highlighted.
                    litBox = freshBoxes.firstOrNull { it.id == c.scannedBox.handlingUnitId }
                        ?: c.scannedBox.run { StBox(handlingUnitId, code, null, 0, emptyList()) }
                    newVerdict = if (verdict != null) verdict.copy(seq = ++verdictSeq) else boxVerdict(litBox, c.locationCode)
                }
                else -> {
                    // The previously lit box is refreshed from the new box list by id, and the old
                    // object is kept when it is no longer listed.
                    litBox = keptCell?.litBox?.let { lit -> freshBoxes.firstOrNull { it.id == lit.id } ?: lit }
                    newVerdict = if (verdict != null) verdict.copy(seq = ++verdictSeq) else ready
                }
            }
            // The route's cell list is updated only once it has been loaded; otherwise the route
            // is kept as it is.
            s.copy(
                cell = StCellState(
                    code = c.locationCode,
                    locationId = c.locationId,
                    reason = c.reason,
                    lines = freshLines,
                    loading = false,
                    verdict = newVerdict,
                    // Счётчик отложенных переносится с прежнего состояния ячейки.
                    deferred = s.cell?.deferred ?: 0,
                    boxes = freshBoxes,
                    loose = c.loose?.toLoose(),
                    looseMode = litBox == null && keptCell?.looseMode == true,
                    toggled = if (keptCell != null) keptCell.toggled else emptySet(),
                    litBox = litBox,
                    scans = if (keptCell != null) keptCell.scans else null,
                ),
                route = s.route?.let { r -> r.cells?.let { r.copy(cells = it.withCell(c)) } ?: r },
            )
        }
    }

    // ── сканирование товара ──────────────────────────────────────────────

    private fun scanGoods(code: String) {
        // Goods are counted only in an opened cell (locationId known) that is not being closed.
        if (_ui.value.route?.card?.id == null) return
        val current = _ui.value.cell ?: return
        if (current.locationId == null || current.closing) return

        // A successful parse means the scan is a marking code; parsed stays null for a plain
        // barcode.
        val parsed = CrptCodeParser.parse(code).let { if (it is CrptParseResult.Success) it.code else null }

        // Код маркировки, уже засчитанный в этой инвентаризации, — дубль.
        val repeated = seen[code]
        // A marking code seen before in this stocktake is reported locally as a duplicate, adds
        // one to the deferred counters and is never sent.
        if (parsed != null && repeated != null) {
            setVerdict(StVerdict(StVerdictKind.Duplicate, `where` = repeated), deferred = true)
            return
        }

        // Тот же немаркированный код сразу после предыдущего — переспрашиваем.
        val now = now()
        // Example: the same plain code at t=1000 and again at t=3500 is 2500 ms apart, within
        // REPEAT_MS, so the user is asked; at t=4001 the gap is 3001 ms and it is sent. lastCode
        // is stamped when a scan is sent, not when it is answered.
        val prev = lastCode
        val repeatedPlain = prev != null &&
            prev.first == code &&
            now - prev.second <= REPEAT_MS
            && parsed == null
        if (repeatedPlain) {
            _ui.update { it.copy(cell = it.cell?.copy(dupAsk = code)) }
            return
        }
        sendGoods(code, marked = parsed != null)
    }

    /** Ответ на вопрос о повторном скане: [another] — это ещё одна единица. */
    fun answerRepeat(another: Boolean) {
        // Yes sends the code again as a plain unit, which restarts the window. No clears lastCode,
        // so the next scan of that code is sent without asking.
        val ask = _ui.value.cell?.dupAsk ?: return
        _ui.update { it.copy(cell = it.cell?.copy(dupAsk = null)) }
        if (another) sendGoods(ask, marked = false) else lastCode = null
    }

    /** Отправить скан товара в текущую ячейку (и короб, если он открыт). */
    internal fun sendGoods(code: String, marked: Boolean) {
        // Card, cell, location and box are read now, so a scan waiting on scanLock is still sent
        // for, and credited to, the cell it was made in.
        val card = _ui.value.route?.card ?: return
        val id = card.id ?: return
        val current = _ui.value.cell ?: return
        val locationId = current.locationId ?: return
        val box = current.currentHu

        // A marking code clears the repeat memory, because marking-code repeats are caught through
        // seen instead.
        lastCode = if (marked) null else code to now()

        viewModelScope.launch {
            // Holding the lock keeps this scan, setCount and closeCell from reaching the server at
            // the same time.
            scanLock.withLock {
                val request = StocktakeScanRequest(
                    clientOpId = newOpId(), locationId = locationId,
                    code = code, handlingUnitId = box,
                )
                val result = remote.scan(id, request, current.code)
                // Every answer uses up lastPlain. Only the plain scan right before this one can be
                // linked, and applyVerdict or applyQueued may set it again.
                val prev = lastPlain.also { lastPlain = null }
                when {
                    // Server verdicts are applied in full; queued results are counted locally; any
                    // other result is a refusal that does not add to the deferred counters.
                    result is WmsResult.StocktakeScanned -> applyVerdict(result.out, code, current.code, marked, box)
                    result.isQueued() -> applyQueued(code, current.code, marked, prev, box)
                    else -> setVerdict(StVerdict(StVerdictKind.Refused, detail = result.refusal()), deferred = false)
                }
                // Отмену предлагаем только для засчитанного скана.
                if (_ui.value.cell?.verdict?.kind in setOf(
                        StVerdictKind.Counted, StVerdictKind.NoCz,
                        StVerdictKind.Cz, StVerdictKind.CzLinked, StVerdictKind.Extra,
                    )
                ) {
                    // The undo offer carries the operation id of this scan; it is decided from the
                    // verdict after it has been applied.
                    _ui.update {
                        it.copy(cell = it.cell?.copy(undo = StUndo(request.clientOpId, code, ++undoSeq)))
                    }
                }
            }
        }
    }

    /** Разобрать ответ сервера на скан по его вердикту. */
    private suspend fun applyVerdict(
        out: StocktakeScanOut,
        code: String,
        cellCode: String,
        marked: Boolean,
        hu: String?,
    ) {
        // Maps the server's verdict string to local state. Only counted and cz_linked change
        // counts or links; every other string just shows a verdict and adds one to the deferred
        // counters.
        when (out.verdict) {
            "duplicate" -> {
                // Без сведений о первом скане показываем текущую ячейку.
                val originCell = out.duplicateOf?.locationCode ?: cellCode
                setVerdict(
                    StVerdict(StVerdictKind.Duplicate, `where` = originCell, at = hhmmLabel(out.duplicateOf?.at)),
                    deferred = true,
                )
            }
            "foreign_gtin" -> setVerdict(StVerdict(StVerdictKind.ForeignGtin), deferred = true)
            "foreign_owner" -> setVerdict(StVerdict(StVerdictKind.ForeignOwner), deferred = true)
            "cz_linked" -> {
                // A linked marking code is remembered so that scanning it again is a local
                // duplicate, and it marks the line without changing its count.
                seen[code] = cellCode
                link(out.skuId, code)
            }
            "counted" -> {
                // Plain codes are never stored in seen, so only marking codes can become local
                // duplicates.
                if (marked) seen[code] = cellCode
                // Позиции нет среди строк ячейки — перечитываем ячейку до счёта.
                if (_ui.value.cell?.lines?.any { it.skuId == out.skuId } != true) reloadCell()
                // The unit counts as marked if the server returned a cis or the code parsed as a
                // marking code.
                val el = out.cis != null || marked
                // A qty of 0 or less from the server still counts as one unit.
                val count = out.qty.coerceAtLeast(1)
                // Only a single plain unit is kept as the link target. A null skuId becomes an
                // empty string, which a later comparison in applyQueued will not match.
                if (!el && count == 1) lastPlain = cellCode to (out.skuId ?: "")
                bump(out.skuId, count, el, code, out.listedCells, hu)
                // Позиции здесь не ждали: подсказываем первую ячейку, где она числится.
                out.listedCells.firstOrNull()?.takeIf { out.cellExpected == 0 }?.let { next ->
                    _ui.update { it.copy(cell = it.cell?.copy(elsewhere = next)) }
                }
            }
            else -> setVerdict(StVerdict(StVerdictKind.Unknown), deferred = true)
        }
    }

    /** Скан встал в очередь: считаем его на телефоне по штрихкоду строки, если она нашлась. */
    private fun applyQueued(code: String, cellCode: String, marked: Boolean, prev: Pair<String, String?>?, hu: String?) {
        // Without a server answer, the first line whose barcode matches the code directly or by
        // GTIN is counted.
        val line = _ui.value.cell?.lines?.firstOrNull { matches(it.barcode, code) }
        // If no line matches, the scan is shown as Queued and nothing is counted or added to seen.
        if (line == null) {
            _ui.update { it.copy(cell = it.cell?.copy(verdict = StVerdict(StVerdictKind.Queued), queuedNote = true)) }
            return
        }
        if (marked) seen[code] = cellCode
        // Код маркировки сразу после немаркированного скана той же позиции привязывается к ней.
        if (marked && prev == (cellCode to line.skuId)) {
            link(line.skuId, code)
        } else {
            if (!marked) lastPlain = cellCode to line.skuId
            bump(line.skuId, 1, marked, code, emptyList(), hu)
        }
        _ui.update { it.copy(cell = it.cell?.copy(queuedNote = true)) }
    }

    /** Штрихкод строки совпадает с кодом напрямую или с GTIN из кода маркировки. */
    private fun matches(barcode: String?, code: String): Boolean {
        // A blank barcode never matches.
        if (barcode.isNullOrBlank()) return false
        if (barcode == code) return true
        val gtin = CrptCodeParser.parse(code).let { if (it is CrptParseResult.Success) it.code.gtin else null }
        // Leading zeros are dropped on both sides, so a barcode "0123" and a GTIN "00123" both
        // become "123" and match.
        return gtin != null && barcode.trimStart('0') == gtin.trimStart('0')
    }

    /** Добавить [qty] к позиции [skuId] в ячейке и маршруте и показать вердикт по ней. */
    private fun bump(skuId: String?, qty: Int, inChz: Boolean, code: String, cellsListed: List<String>, hu: String?) {
        // Adds qty to one line, builds its verdict and adds the same qty to the route total, all
        // in one state update; an unknown sku or a missing cell leaves the state unchanged.
        _ui.update { s ->
            val current = s.cell ?: return@update s
            val line = current.lines.firstOrNull { it.skuId == skuId } ?: return@update s
            // Немаркированный скан позиции, которая уже сканировалась с маркировкой.
            val didNotSwitchCz = !inChz && line.marked
            val counted = line.counted + qty
            // Once a line is marked it stays marked.
            val toCz = line.marked || inChz
            val updated = line.copy(
                counted = counted,
                marked = toCz,
                touched = ++touch,
                withoutCz = line.withoutCz + if (didNotSwitchCz) qty else 0,
            )
            val boxed = current.withTareBump(hu, line.skuId, qty)
            val verdict = StVerdict(
                kind = when {
                    line.expected == 0 -> StVerdictKind.Extra
                    inChz -> StVerdictKind.Cz
                    didNotSwitchCz -> StVerdictKind.NoCz
                    else -> StVerdictKind.Counted
                },
                name = line.name, counted = updated.counted, expected = updated.expected,
                tail = code.takeLast(TAIL).takeIf { inChz },
                `where` = cellsListed.joinToString(", ").takeIf { cellsListed.isNotEmpty() },
            )
            // The route total moves by the same qty, so a negative delta from setCount lowers it
            // too.
            s.copy(
                route = s.route?.let { route -> route.copy(unitsCounted = route.unitsCounted + qty) },
                cell = boxed.copy(
                    lines = current.lines.map { if (it.skuId == line.skuId) updated else it },
                    verdict = verdict,
                    queuedNote = false,
                ),
            )
        }
    }

    /** Привязать код маркировки к позиции без изменения счёта. */
    private fun link(skuId: String?, code: String) {
        // Marks the line and shows a CzLinked verdict with the last TAIL characters of the code;
        // the count is left unchanged.
        _ui.update { s ->
            val current = s.cell ?: return@update s
            val line = current.lines.firstOrNull { it.skuId == skuId } ?: return@update s
            val updated = line.copy(marked = true, touched = ++touch)
            s.copy(
                cell = current.copy(
                    lines = current.lines.map { if (it.skuId == line.skuId) updated else it },
                    verdict = StVerdict(
                        StVerdictKind.CzLinked,
                        name = line.name, counted = updated.counted, expected = updated.expected,
                        tail = code.takeLast(TAIL),
                    ),
                    queuedNote = false,
                ),
            )
        }
    }

    /** Показать вердикт с новым номером; [deferred] добавляет его к счётчикам отложенных. */
    internal fun setVerdict(v: StVerdict, deferred: Boolean) {
        // With no open cell only the overall deferred counter grows; with an open cell both
        // counters grow by the same amount.
        _ui.update {
            val addedToDeferred = if (deferred) 1 else 0
            it.copy(
                cell = it.cell?.let { cell ->
                    cell.copy(
                        verdict = v.copy(seq = ++verdictSeq),
                        deferred = cell.deferred + addedToDeferred,
                    )
                },
                deferred = it.deferred + addedToDeferred,
            )
        }
    }

    /** Перечитать строки ячейки, сохранив уже насчитанное на телефоне. */
    private suspend fun reloadCell() {
        // Server lines replace the cell's lines, but counts already made on the phone are kept for
        // each sku.
        val id = _ui.value.route?.card?.id ?: return
        val locationId = _ui.value.cell?.locationId ?: return
        val before = (_ui.value.cell?.lines ?: emptyList()).associateBy { it.skuId }
        val r = remote.cell(id, locationId)
        if (r is StResult.Ok) {
            _ui.update { s ->
                s.copy(
                    cell = s.cell?.copy(
                        lines = r.value.lines.map { dto ->
                            // Новая позиция: текущий скан ещё добавится при счёте.
                            val counted = before[dto.skuId]?.counted ?: (dto.counted - 1).coerceAtLeast(0)
                            dto.toLine(dto.expected == 0).copy(counted = counted)
                        },
                    ),
                )
            }
        }
    }

    /**
     * Chooses the line whose count editor is shown; setCount resets it to null.
     */
    fun openStepper(skuId: String?) {
        _ui.update { it.copy(cell = it.cell?.copy(stepperSku = skuId)) }
    }

    /**
     * Tapping the expanded line again collapses its name; tapping another line moves the expansion
     * to it.
     */
    fun toggleName(skuId: String) {
        _ui.update {
            it.copy(cell = it.cell?.let { cell -> cell.copy(expandedName = if (cell.expandedName == skuId) null else skuId) })
        }
    }

    fun toggleCellDone() {
        _ui.update { it.copy(cell = it.cell?.let { cell -> cell.copy(doneExpanded = !cell.doneExpanded) }) }
    }

    /** Задать итог по немаркированной позиции: на сервер уходит разница с насчитанным. */
    fun setCount(skuId: String, total: Int) {
        // Example: counted 5 and total 3 give delta -2, which is sent as qty -2 and then applied
        // to the line with bump.
        val id = _ui.value.route?.card?.id ?: return
        val cell = _ui.value.cell ?: return
        val locationId = cell.locationId ?: return
        val line = cell.lines.firstOrNull { it.skuId == skuId } ?: return
        val delta = total - line.counted
        // Clearing lastPlain means a marking code scanned next will not be linked to the line
        // edited here.
        lastPlain = null
        _ui.update { it.copy(cell = it.cell?.copy(stepperSku = null)) }
        // The editor closes even when nothing is sent; a zero change and marked lines are never
        // sent, because marked lines are counted by scan.
        if (delta == 0 || line.marked) return
        viewModelScope.launch {
            scanLock.withLock {
                val request = StocktakeScanRequest(
                    clientOpId = newOpId(), locationId = locationId,
                    skuId = skuId, qty = delta, handlingUnitId = cell.currentHu,
                )
                val result = remote.scan(id, request, cell.code)
                if (result !is WmsResult.StocktakeScanned && !result.isQueued()) {
                    setVerdict(StVerdict(StVerdictKind.Refused, detail = result.refusal()), deferred = false)
                } else {
                    // A queued result is applied locally straight away, counted as plain, with no
                    // code tail or cell list.
                    bump(skuId, delta, false, "", emptyList(), cell.currentHu)
                    _ui.update { it.copy(cell = it.cell?.copy(queuedNote = result.isQueued())) }
                }
            }
        }
    }

    /** Закрыть ячейку и вернуться к маршруту; отказ сервера остаётся на экране ячейки. */
    fun closeCell() {
        // Closes the open cell on the server under scanLock, then returns to the route.
        val id = _ui.value.route?.card?.id ?: return
        val cell = _ui.value.cell ?: return
        val locationId = cell.locationId ?: return
        // The closing flag stops a second close and also blocks scanGoods until the answer
        // arrives.
        if (cell.closing) return
        _ui.update { it.copy(cell = it.cell?.copy(closing = true)) }
        viewModelScope.launch {
            scanLock.withLock {
                val result = remote.close(id, locationId, newOpId(), cell.code)
                // On refusal the user stays on the cell with the server message, and closing is
                // reset so they can try again.
                if (result !is WmsResult.StocktakeCellClosed && !result.isQueued()) {
                    _ui.update {
                        it.copy(
                            cell = it.cell?.copy(
                                verdict = StVerdict(StVerdictKind.Refused, detail = result.refusal()),
                                closing = false,
                            ),
                        )
                    }
                } else {
                    // A queued close counts as closed. The route marks the cell closed with its
                    // found value and keeps its code so undoClose can reopen it.
                    _ui.update {
                        it.copy(
                            screen = StScreen.Route,
                            route = it.route?.markClosed(locationId, cell.found)?.copy(undoCode = cell.code),
                            cell = null,
                        )
                    }
                }
            }
        }
    }

    /** Снова открыть только что закрытую ячейку. */
    fun undoClose() {
        // The undo offer is cleared before the cell is reopened, so it can be used only once.
        val undoCode = _ui.value.route?.undoCode ?: return
        _ui.update { it.copy(route = it.route?.copy(undoCode = null)) }
        openCell(undoCode)
    }

    /**
     * Starts the search screen with a fresh StFindState.
     */
    fun startFind() {
        _ui.update { it.copy(screen = StScreen.Find, find = StFindState()) }
    }

    /** Завершить сразу, если все ячейки закрыты, иначе спросить подтверждение. */
    fun askFinish() {
        val route = _ui.value.route ?: return
        // Example: total 10 and closed 10 leave 0 open cells, so finish runs without asking.
        if (route.total - route.closed <= 0) {
            finish()
            return
        }
        _ui.update { it.copy(screen = StScreen.Finish(false)) }
    }

    /**
     * The finishing flag keeps a second request from being sent while one is in flight.
     */
    fun finish() {
        val route = _ui.value.route
        if (route == null || _ui.value.finishing) return
        _ui.update { it.copy(finishing = true, finishFailure = null) }
        viewModelScope.launch {
            when (val r = remote.finish(route.card.id)) {
                is StResult.Ok -> _ui.update {
                    it.copy(
                        screen = StScreen.Finish(true),
                        finishing = false,
                        notClosed = r.value.cellsNotClosed,
                        czCodes = seen.size,
                    )
                }
                is StResult.Fail -> _ui.update { it.copy(finishing = false, finishFailure = r.failure) }
            }
        }
    }

    /**
     * Each screen goes back one level. The list hands off to onClose, the route returns to the
     * list and reloads it, the journal returns to the cell if one is open, and every other screen
     * drops the cell and reloads the route.
     */
    fun back(onClose: () -> Unit) {
        when (_ui.value.screen) {
            StScreen.List -> onClose()
            StScreen.Route -> {
                _ui.update { it.copy(screen = StScreen.List, route = null) }
                loadList()
            }
            is StScreen.Journal -> _ui.update {
                it.copy(screen = if (it.cell != null) StScreen.Cell else StScreen.Route, journal = null)
            }
            StScreen.Cell, StScreen.Find, is StScreen.Finish -> {
                _ui.update { it.copy(screen = StScreen.Route, cell = null) }
                loadRoute()
            }
        }
    }

    /**
     * Extracts the server message from Conflict, Denied and Error results; any other result gives
     * null.
     */
    private fun WmsResult.refusal(): String? = when (this) {
        is WmsResult.Conflict -> message
        is WmsResult.Denied -> message
        is WmsResult.Error -> message
        else -> null
    }

    private companion object {
        const val HTTP_CONFLICT = 409

        // Окно, в котором тот же немаркированный код считается повтором.
        const val REPEAT_MS = 3000L

        /**
         * Used both as the route's exact status and as text searched for in a 409 detail.
         */
        const val STATUS_CANCELLED = "cancelled"

        // Сколько последних символов кода маркировки показывать.
        const val TAIL = 4
    }
}
