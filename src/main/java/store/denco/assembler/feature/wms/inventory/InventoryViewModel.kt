package store.denco.assembler.feature.wms.inventory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.feature.wms.foundhere.FoundHereRemote
import store.denco.assembler.feature.wms.hunt.HuntFailure
import store.denco.assembler.feature.wms.hunt.HuntRemote
import store.denco.assembler.feature.wms.hunt.HuntResult

// Инвентаризация места: Вход → Загрузка → Пересчёт → Сводка (→ Результат).
// Источник истины — сервер; локально живут только введённые количества,
// выбранная строка и открытая шторка.
class InventoryViewModel @Inject constructor(
    private val remote: InventoryRemote,
    private val hunt: HuntRemote,
    private val found: FoundHereRemote? = null,
) : ViewModel() {

    internal val _ui = MutableStateFlow(InvUi())
    /** Наружу — только читаемый срез. */
    val ui: StateFlow<InvUi> = _ui.asStateFlow()

    /** Кеш SKU по отсканированному коду: повторный скан не дёргает сервер. */
    private val skuCache = mutableMapOf<String, SpotSku>()

    /** Последнее действие для «Повторить». */
    private var lastAction: (() -> Unit)? = null
    /** `op` текущей отправки счёта. Создаётся при первой попытке,
     * переиспользуется при повторе, сбрасывается после успешного ответа,
     * правки счёта и открытия места.
     * Тесты подменяют генератор через [newOpId]. */
    private var pendingOp: String? = null
    internal var newOpId: () -> String = { UUID.randomUUID().toString() }

    init { loadEntry() }

    /** Экран входа: журнал, число задач и найденное — три независимых
     * запроса, каждый падает сам по себе. */
    fun loadEntry() {
        viewModelScope.launch {
            when (val r = remote.journal(null)) {
                is HuntResult.Ok -> _ui.update { it.copy(journal = r.value.items, journalLoaded = true, offline = false) }
                is HuntResult.Fail -> _ui.update { it.copy(
                    journalLoaded = true,
                    offline = r.failure.kind == HuntFailure.Kind.Offline,
                ) }
            }
        }
        viewModelScope.launch {
            when (val r = hunt.queue()) {
                is HuntResult.Ok -> _ui.update { it.copy(tasks = r.value.tasksTotal) }
                is HuntResult.Fail -> {}
            }
        }
        // found is optional. Without it, found items are never requested.
        found?.let { port ->
            viewModelScope.launch { loadQueueTotal(port) }
        }
    }

    fun tab(t: InvTab) { _ui.update { it.copy(tab = t) } }
    fun tasksTab(t: InvTasksTab) { _ui.update { it.copy(tasksTab = t) } }

    // --- вход ---

    /** Скан: на Входе открывает место, на пересчёте считает. Пока идёт
     * запрос ([InvUi.busy]), сканы игнорируются. */
    fun onScan(code: String) {
        val c = code.trim()
        if (c.isEmpty()) return
        val s = _ui.value
        // A request is in flight, so the scan is dropped rather than queued.
        if (s.busy != null) return
        when {
            s.screen == InvScreen.Entry && s.sheet == null -> open(c)
            // Поверх шторки «не то» новый скан сразу открывает место.
            s.screen == InvScreen.Entry && s.sheet is InvSheet.Wrong -> { dismiss(); open(c) }
            s.screen == InvScreen.Count && (s.sheet == null || s.sheet is InvSheet.Keypad) -> countScan(c)
            else -> {}
        }
    }

    /** Открыть место по коду. [restart] — начать счёт заново. */
    fun open(code: String, restart: Boolean = false) {
        pendingOp = null
        // busy is set before the request, so scans arriving during Loading are ignored.
        _ui.update { it.copy(screen = InvScreen.Loading, code = code, sheet = null, busy = "start", banner = null) }
        viewModelScope.launch {
            when (val r = remote.start(code, false, restart)) {
                is HuntResult.Ok -> _ui.update { it.loaded(r.value) }
                is HuntResult.Fail -> _ui.update { it.refusedStart(r.failure, code) }
            }
        }
    }

    private fun InvUi.loaded(s: Spot) = copy(
        screen = if (s.lines.any { it.attempts > 0 }) InvScreen.Summary else InvScreen.Count,
        spot = s,
        extras = emptyList(), counts = emptyMap(), lastKey = null, focusBox = null,
        recount = emptySet(), allowCount = false,
        selected = firstDiff(s),
        // Если у места есть клиентские инвентаризации и оно не продолжено —
        // предложить раунд.
        sheet = if (s.resumed || s.clientStocktakes.isEmpty()) null
            else InvSheet.Round(s.clientStocktakes.first().number),
        busy = null, offline = false, result = null, showMatched = false,
    )

    private fun InvUi.refusedStart(f: HuntFailure, code: String): InvUi {
        val s = copy(screen = InvScreen.Entry, code = null, busy = null)
        return when {
            // Отсканирован товар, а не место.
            f.code == "is_sku" -> s.copy(sheet = InvSheet.Wrong(InvWrong.Sku, code))
            f.code == "not_found" -> s.copy(sheet = InvSheet.Wrong(InvWrong.NotFound, code))
            // Server codes are checked before connectivity, so is_sku and not_found reopen the
            // Wrong sheet rather than a banner.
            f.kind == HuntFailure.Kind.Offline -> s.copy(offline = true,
                banner = InvBanner(null, true, offline = true))
            else -> s.copy(banner = InvBanner(f.detail, true))
        }
    }

    /** Ответ на предложение раунда: «да» закрывает место на сервере и
     * поднимает флаг открытия раунда, иначе шторка просто закрывается. */
    fun roundChoice(round: Boolean) {
        val spot = _ui.value.spot
        if (round && spot != null) {
            // The state resets before the close request is sent. Whatever close returns does not
            // change the screen.
            _ui.update { it.copy(screen = InvScreen.Entry, spot = null, sheet = null, openRound = true) }
            viewModelScope.launch { remote.close(spot.id) }
        } else dismiss()
    }

    fun roundOpened() { _ui.update { it.copy(openRound = false) } }

    // --- ввод без этикетки ---

    /** «Без этикетки» — код места набирается на клавиатуре и открывается
     * через [keypadOk]. */
    fun noLabel() { _ui.update { it.copy(sheet = InvSheet.NoLabel, digits = "") } }

    /**
     * Also clears typed digits, so closing the keypad discards unsaved input.
     */
    fun dismiss() { _ui.update { it.copy(sheet = null, digits = "") } }

    // --- пересчёт: сканы и ввод ---

    /** Скан на пересчёте: код коробки переводит фокус на неё, код товара
     * добавляет единицу. */
    private fun countScan(code: String) {
        val s = _ui.value
        val spot = s.spot ?: return
        // Box codes match case-insensitively and are checked before the SKU cache and SKU lookup,
        // so a box code never counts as an item.
        spot.units.firstOrNull { it.code.equals(code, ignoreCase = true) }?.let { u ->
            // Своя коробка места фокус не меняет; чужая — только если в ней есть строки.
            if (u.id != spot.huId) {
                if (s.rows.any { it.huId == u.id })
                    _ui.update { it.copy(focusBox = u.id, unknown = null) }
            }
            return
        }
        // Cached codes add the unit straight away with no request. The cache is kept for the view
        // model's lifetime, across spots.
        skuCache[code]?.let { plusOne(it); return }
        viewModelScope.launch {
            val out = remote.sku(code)
            // Товар не найден — подсветить код.
            if (out == null) _ui.update { it.copy(unknown = code) }
            else {
                val sku = SpotSku(out.id, out.skuCode, out.name, out.imageUrl)
                skuCache[code] = sku
                plusOne(sku)
            }
        }
    }

    /** +1 к строке товара: сначала в коробке фокуса, потом в любой. Если
     * строки нет, добавляется лишняя строка; при пересчёте только
     * подсвечивается код. */
    private fun plusOne(sku: SpotSku) {
        pendingOp = null
        _ui.update { s ->
            val box = s.focusBox
            // A focused box is preferred. If it has no row for the SKU, any row for that SKU takes
            // the unit.
            val row = s.rows.firstOrNull { it.sku.id == sku.id && (box == null || it.huId == box) }
                ?: s.rows.firstOrNull { it.sku.id == sku.id }
            when {
                // During a recount, a SKU with no existing row is not added as an extra. Its code
                // is highlighted, or the SKU id if it has no code.
                row == null && s.recount.isNotEmpty() ->
                    s.copy(unknown = sku.skuCode ?: sku.id)
                row == null -> {
                    val hu = box ?: s.spot?.huId
                    // Example: SKU "A1" in box "H7" gives key "+A1:H7". With no focused box and no
                    // spot box, it gives "+A1:". The "+" prefix marks a key built for an extra
                    // row, one per SKU and box.
                    val key = "+" + sku.id + ":" + (hu ?: "")
                    s.copy(
                        extras = s.extras + InvRow(key, null, sku, hu),
                        counts = s.counts + (key to 1),
                        lastKey = key,
                        unknown = null,
                    )
                }
                else -> s.copy(
                    counts = s.counts + (row.key to ((s.counts[row.key] ?: 0) + 1).coerceAtMost(MAX_QTY)),
                    lastKey = row.key,
                    unknown = null,
                )
            }
        }
    }

    /** Тап в строку → клавиатура с текущим количеством. */
    fun openKeypad(key: String) { _ui.update {
        // The keypad starts with the row's current count, or empty if the row has none.
        it.copy(sheet = InvSheet.Keypad(key), digits = it.counts[key]?.toString().orEmpty())
    } }
    fun digit(c: Char) { _ui.update { it.copy(digits = invDigit(it.digits, c)) } }
    fun backspace() { _ui.update { it.copy(digits = it.digits.dropLast(1)) } }

    /** «ОК» с клавиатуры: записать количество строки (пустой ввод снимает
     * его). Для «без этикетки» — открыть место по набранному коду. */
    fun keypadOk() {
        val s = _ui.value
        val keypad = s.sheet as? InvSheet.Keypad
        if (keypad != null) {
            pendingOp = null
            _ui.update {
                // Empty or non-numeric input gives null, which removes the row's count rather than
                // setting it to zero.
                val n = it.digits.toIntOrNull()
                it.copy(
                    counts = if (n == null) it.counts - keypad.key else it.counts + (keypad.key to n),
                    lastKey = keypad.key, sheet = null, digits = "",
                )
            }
        } else if (s.sheet == InvSheet.NoLabel && s.digits.isNotEmpty()) open(s.digits)
    }

    /** Снять фокус с коробки. */
    fun allBoxes() { _ui.update { it.copy(focusBox = null) } }

    fun countAnyway() { _ui.update { it.copy(allowCount = true) } }
    fun toggleMatched() { _ui.update { it.copy(showMatched = !it.showMatched) } }

    // --- отправка счёта ---

    /**
     * Если часть строк не посчитана, сначала показать их списком; при
     * пересчёте или когда ничего не введено — отправить сразу.
     */
    fun done() {
        val s = _ui.value
        val uncounted = s.rows.filter { it.key !in s.counts }
        // Example: rows A and B, only A has a count, no recount. This shows the Uncounted sheet
        // listing B. If nothing was entered, submit receives no lines and either closes the spot
        // or just clears the sheet.
        if (s.recount.isNotEmpty() || uncounted.isEmpty() || s.counts.isEmpty()) { submit(allEmpty = false); return }
        _ui.update { it.copy(sheet = InvSheet.Uncounted(uncounted)) }
    }

    fun doneAnyway() = submit(allEmpty = false)

    /** «Все пустые». */
    fun allEmpty() = submit(allEmpty = true)

    private fun submit(allEmpty: Boolean) {
        val s = _ui.value
        val spot = s.spot ?: return
        if (s.busy != null) return
        // "All empty" on a spot with no lines sends no count request and closes the spot directly.
        if (allEmpty && spot.lines.isEmpty()) { close(); return }
        val lines = if (allEmpty) emptyList() else s.rows.mapNotNull { row ->
            s.counts[row.key]?.let { q ->
                // Строка места — по id строки, лишняя — по SKU и коробке.
                when (val line = row.line) {
                    null -> SpotCountItem(skuId = row.sku.id, huId = row.huId, qty = q)
                    else -> SpotCountItem(lineId = line.id, qty = q)
                }
            }
        }
        // An all-empty submit sends an empty line list with the flag set. An ordinary submit needs
        // at least one counted row.
        if (allEmpty || lines.isNotEmpty()) {
            // Повтор той же отправки идёт с тем же `op`.
            val op = pendingOp ?: newOpId().also { pendingOp = it }
            // Set before the request, so retry() repeats the same submit with the same allEmpty
            // value.
            lastAction = { submit(allEmpty) }
            _ui.update { it.copy(sheet = null, busy = "count", banner = null) }
            viewModelScope.launch {
                when (val r = remote.count(spot.id, SpotCountRequest(lines, allEmpty, spot.seenExpected, op))) {
                    is HuntResult.Ok -> {
                        pendingOp = null
                        // The selected line is kept only while it is unapplied and not matched in
                        // the new response. Otherwise the first difference is selected.
                        _ui.update {
                            // Выбранная строка остаётся, если по ней ещё есть что решать.
                            val selected = it.selected?.takeIf { id ->
                                r.value.lines.any { l -> l.id == id && l.applied == null && l.kind != "matched" }
                            } ?: firstDiff(r.value)
                            it.copy(
                                screen = InvScreen.Summary, spot = r.value, extras = emptyList(),
                                counts = emptyMap(), focusBox = null, recount = emptySet(), selected = selected,
                                busy = null, offline = false,
                            )
                        }
                    }
                    is HuntResult.Fail -> _ui.update { it.failed(r.failure) }
                }
            }
            return
        }
        // Nothing entered on a spot that has lines: no request is sent, and only the sheet is
        // closed.
        if (spot.lines.isEmpty()) { close(); return }
        _ui.update { it.copy(sheet = null) }
    }

    fun select(lineId: String) { _ui.update { it.copy(selected = lineId) } }

    /** Пересчитать строки в состоянии «recount» и выбранную строку, если
     * они ещё не применены, не найдены и не совпали. */
    fun recount() { _ui.update { s ->
        val lines = s.spot?.lines.orEmpty()
        val rows = lines.filter { line ->
            (line.state == "recount" || line.id == s.selected) && line.applied == null &&
                line.hunt?.status != "done" && line.kind != "matched"
        }.map { it.id }.toSet()
        // With nothing eligible, the state is returned unchanged and the Summary stays.
        if (rows.isEmpty()) s else s.copy(
            screen = InvScreen.Count, counts = emptyMap(), lastKey = null, focusBox = null, recount = rows,
        )
    } }

    /**
     * Clearing recount makes new SKUs become extra rows again during this count.
     */
    fun countRest() { _ui.update {
        it.copy(screen = InvScreen.Count, counts = emptyMap(), lastKey = null, recount = emptySet())
    } }

    // --- поиск недостачи ---

    /** «Найти» у строки: запрос на поиск. Найденное показывается на экране
     * результата, заведённая задача поиска открывается маршрутом. */
    fun search(lineId: String) {
        val s0 = _ui.value
        val spot = s0.spot ?: return
        val line = spot.lines.firstOrNull { it.id == lineId } ?: return
        // Returns without a request while another request is busy or searchOpen rejects the line.
        if (s0.busy != null || !searchOpen(line)) return
        lastAction = { search(lineId) }
        _ui.update { it.copy(busy = "search", banner = null) }
        viewModelScope.launch {
            when (val r = remote.search(spot.id, lineId)) {
                is HuntResult.Ok -> _ui.update { s ->
                    // Строку берём из свежего ответа, если она там есть.
                    val row = r.value.lines.firstOrNull { it.id == lineId } ?: line
                    val task = row.hunt
                    when {
                        // Found stock wins over a created task: the Result screen opens even when
                        // a hunt task also exists.
                        r.value.found.isNotEmpty() -> s.copy(
                            screen = InvScreen.Result, spot = r.value, busy = null, offline = false,
                            result = InvResult.Transfer(r.value.found, row),
                        )
                        task != null -> s.copy(
                            spot = r.value, busy = null, offline = false,
                            awaitingRoute = lineId, openRoute = task.id,
                        )
                        else -> s.copy(spot = r.value, busy = null)
                    }
                }
                is HuntResult.Fail -> _ui.update { it.failed(r.failure) }
            }
        }
    }

    /** Маршрут открыт экраном — запрос на его открытие снят. */
    fun routeOpened() { _ui.update { it.copy(openRoute = null) } }

    // --- излишки ---

    /** Код места и список `skuId:количество` неразобранных излишков; `null`,
     * если их нет. */
    fun surplusAuto(): Pair<String, String>? {
        val spot = _ui.value.spot ?: return null
        // Only surplus lines with a positive excess (counted over expected) are listed. Example: "s1:3,s2:1".
        val rows = spot.lines.filter { it.kind == "surplus" && it.applied == null && it.hunt?.status != "done" && (it.diff ?: 0) > 0 }
        val pairs = rows.map { it.sku.id + ":" + it.diff }
        if (pairs.isEmpty()) return null
        return code(spot) to pairs.joinToString(",")
    }

    /** Сколько штук излишков ещё не разобрано. */
    fun surplusQty(): Int =
        _ui.value.spot?.lines.orEmpty().filter { it.kind == "surplus" && it.applied == null && it.hunt?.status != "done" }
            .sumOf { kotlin.math.abs(it.diff ?: 0) }

    // --- возврат из «Найденных» ---

    /** Открыты «Найденные»: при возврате ([onResume]) место перечитывается. */
    fun foundOpened() { _ui.update { it.copy(awaitingFound = true) } }

    private fun reloadAfterFound(s: InvUi) {
        val spot = s.spot ?: return _ui.update { it.copy(awaitingFound = false) }
        _ui.update { it.copy(awaitingFound = false) }
        viewModelScope.launch {
            when (val r = remote.get(spot.id)) {
                is HuntResult.Ok -> _ui.update {
                    it.copy(screen = InvScreen.Summary, spot = r.value, selected = firstDiff(r.value), offline = false)
                }
                is HuntResult.Fail -> _ui.update { it.failed(r.failure) }
            }
        }
    }

    /** Возврат на экран: после «Найденных» или маршрута поиска место
     * перечитывается. Если поиск по строке завершён — экран результата,
     * иначе сводка на этой строке. */
    fun onResume() {
        val s = _ui.value
        // A return from Found takes priority over a pending route.
        if (s.awaitingFound) { reloadAfterFound(s); return }
        val wasOn = s.awaitingRoute ?: return
        val spot = s.spot ?: return
        // Маршрут ещё не открыт экраном.
        if (s.openRoute != null) return
        // Cleared before the request, so a failed reload is not repeated on the next resume.
        _ui.update { it.copy(awaitingRoute = null) }
        viewModelScope.launch {
            when (val r = remote.get(spot.id)) {
                is HuntResult.Ok -> _ui.update { s2 ->
                    val row = r.value.lines.firstOrNull { it.id == wasOn }
                    if (row?.hunt?.status == "done") {
                        s2.copy(screen = InvScreen.Result, spot = r.value, offline = false, result = InvResult.Sorted(row))
                    } else {
                        s2.copy(screen = InvScreen.Summary, spot = r.value, selected = wasOn, offline = false)
                    }
                }
                is HuntResult.Fail -> _ui.update { it.failed(r.failure) }
            }
        }
    }

    // --- применение расхождений ---

    /** Спросить причину перед применением («found» или списание). Без связи
     * не открывается. */
    fun askReason(lineId: String, action: String) {
        val spot = _ui.value.spot ?: return
        val line = spot.lines.firstOrNull { it.id == lineId } ?: return
        val lossOpen = if (action == "found") foundOpen(line) else lossOpen(line)
        // Besides the line check, the reason sheet is blocked while offline. apply() itself does
        // not check offline.
        if (!lossOpen || _ui.value.offline) return
        _ui.update { it.copy(sheet = InvSheet.Reason(lineId, action)) }
    }

    fun apply(lineId: String, action: String, reason: String) {
        val s = _ui.value
        val spot = s.spot ?: return
        val line = spot.lines.firstOrNull { it.id == lineId } ?: return
        val lossOpen = if (action == "found") foundOpen(line) else lossOpen(line)
        if (s.busy != null || !lossOpen) return
        lastAction = { apply(lineId, action, reason) }
        _ui.update { it.copy(sheet = null, busy = "apply", banner = null) }
        viewModelScope.launch {
            when (val r = remote.apply(spot.id, lineId, action, reason)) {
                is HuntResult.Ok -> _ui.update { s2 ->
                    s2.copy(
                        screen = InvScreen.Summary, spot = r.value, busy = null, offline = false, result = null,
                        selected = firstDiff(r.value) ?: lineId,
                        banner = InvBanner(r.value.number, false),
                    )
                }
                is HuntResult.Fail -> _ui.update { it.failed(r.failure) }
            }
        }
    }

    // --- ошибки ---

    /** «Повторить»: снять баннер и повторить последнее действие. */
    fun retry() { _ui.update { it.copy(banner = null) }; lastAction?.invoke() }

    /** С экрана результата — на сводку. */
    fun toSummary() { _ui.update { it.copy(screen = InvScreen.Summary, result = null) } }

    // --- выход ---

    /** Вернуться на Вход, сохранив данные входа, и закрыть место на сервере. */
    fun close() {
        val spot = _ui.value.spot
        _ui.update {
            // Only entry data and the offline flag survive. Everything about the spot is dropped.
            InvUi(journal = it.journal, journalLoaded = it.journalLoaded, tasks = it.tasks, offline = it.offline)
        }
        // The entry screen is reloaded only after the close request returns, and only if a spot
        // was open.
        if (spot != null) viewModelScope.launch { remote.close(spot.id); loadEntry() }
    }

    /**
     * Системный «Назад»: шторка → закрыть; результат → сводка; пересчёт →
     * сводка; прочие экраны → Вход; вкладка задач → вкладка проверки.
     * `false` — на Входе обработать нечего.
     */
    fun back(): Boolean {
        val s = _ui.value
        return when {
            // Order matters: an open sheet is closed first, even on the Result or Count screen.
            s.sheet != null -> { dismiss(); true }
            s.screen == InvScreen.Result -> { toSummary(); true }
            s.screen == InvScreen.Count && s.recount.isNotEmpty() ->
                { _ui.update { it.copy(screen = InvScreen.Summary, counts = emptyMap(), recount = emptySet()) }; true }
            s.screen != InvScreen.Entry -> {
                // Unlike close(), this sends no close request to the server. It only resets local
                // state and reloads the entry screen.
                _ui.update { InvUi(journal = it.journal, journalLoaded = it.journalLoaded, tasks = it.tasks, offline = it.offline) }
                loadEntry()
                true
            }
            s.tab == InvTab.Tasks -> { tab(InvTab.Check); true }
            else -> false
        }
    }

    private fun InvUi.failed(f: HuntFailure): InvUi {
        // When offline, the server detail is not shown and the offline flag is set instead.
        val offline = f.kind == HuntFailure.Kind.Offline
        return copy(
            busy = null, offline = offline,
            banner = InvBanner(if (offline) null else f.detail, true, f.retryable, offline),
        )
    }

    private companion object {
        /** Потолок количества в строке. */
        const val MAX_QTY = 99999
    }

    /** Первая неразобранная строка с излишком или недостачей. */
    private fun firstDiff(spot: Spot): String? =
        spot.lines.firstOrNull { it.applied == null && it.hunt?.status != "done" && (it.kind == "surplus" || it.kind == "short") }?.id
}
