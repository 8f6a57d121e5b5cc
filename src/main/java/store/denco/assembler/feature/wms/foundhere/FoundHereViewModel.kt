/*
 * Runs a two-step warehouse flow: the user scans a storage place, then scans or types item counts
 * for it, and the counts are sent as one found-here document through FoundHereRemote. All screen
 * state lives in one FhUi flow that is changed by copy, and each scan is routed by the current
 * FhScreen. Navigation arguments can supply the first place and item, or a ready list of lines
 * that is sent as soon as the view model starts. The pendingOp key survives retries of one
 * document and is dropped whenever the lines change or the document ends, so a repeated send keeps
 * the same client operation id. Each sent document goes into a short recent list, and its waiting
 * marks follow the remote pending set.
 */
package store.denco.assembler.feature.wms.foundhere

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.scan.ScanClass
import store.denco.assembler.data.scan.classifyScan
import store.denco.assembler.data.wms.FoundHereLine
import store.denco.assembler.data.wms.FoundHereRequest

class FoundHereViewModel @Inject constructor(
    private val remote: FoundHereRemote,
    savedState: SavedStateHandle = SavedStateHandle(),
) : ViewModel() {

    /**
     * The id and clock sources are internal vars, so code in the same module can replace them.
     */
    internal var newOpId: () -> String = ::newFoundOpId
    internal var now: () -> Long = System::currentTimeMillis

    /**
     * Arguments are read once, at construction. A missing channel becomes "hub", a missing qty
     * becomes 0, and a need of 0 or less becomes null, which means no limit.
     */
    private val seed = FhSeed(
        savedState.get<String>("channel") ?: "hub",
        savedState.get<String>("placeCode"),
        savedState.get<String>("skuBarcode"),
        savedState.get<String>("skuCode"),
        savedState.get<String>("skuName"),
        savedState.get<Int>("qty") ?: 0,
        savedState.get<Int>("need")?.takeIf { it > 0 },
        savedState.get<String>("orderLabel"),
        savedState.get<String>("auto"),
    )

    /**
     * capNeed starts as the argument need, and again() sets it to null.
     */
    private val _ui = MutableStateFlow(FhUi(seed = seed, capNeed = seed.need))
    val ui: StateFlow<FhUi> = _ui.asStateFlow()

    /**
     * Ключ идемпотентности текущего документа: переживает повторную отправку и сбрасывается,
     * когда строки меняются или документ завершён.
     */
    private var pendingOp: String? = null

    /** Документ уже отправлен: товар из аргументов больше не ставится в новую точку. */
    private var seedSent = false

    /** Кэш найденных SKU в рамках экрана: повторный скан той же СКЮ — точечное +1 без re-lookup. */
    private val skuCache = mutableMapOf<String, FhItem>()

    init {
        viewModelScope.launch {
            // Each emission is read as the set of operation ids still waiting. Every recent
            // entry's waiting flag is recomputed from it, so a queued entry loses its mark once
            // its id leaves the set.
            remote.pending.collect { waiting ->
                _ui.update { s -> s.copy(recent = s.recent.map { it.copy(waiting = it.opId in waiting) }) }
            }
        }

        // Точка пришла аргументами — стартуем сразу с неё; готовые строки из аргументов отправляются сами.
        val startPlace = seed.placeCode
        // Ready lines together with a place are sent at once. A place alone is only opened. With
        // no place, the screen stays on the place step.
        when {
            seed.autoLines.isNotEmpty() && startPlace != null -> submitAuto()
            startPlace != null -> openPlace(startPlace)
        }
    }

    // ── сканы ──────────────────────────────────────────────────────────────────

    /** Одно окно, режим скана — по [FhUi.screen]. */
    fun onScan(raw: String) {
        val code = raw.trim()
        if (code.isEmpty()) return
        val s = _ui.value
        // Scans are dropped while a send is running and while the keypad or no-label sheet owns
        // the input. Typed no-label codes return through keypadOk once that sheet has been closed.
        if (s.busy || s.sheet is FhSheet.Keypad || s.sheet is FhSheet.NoLabel) return
        // Открытая шторка закрывается любым сканом, скан идёт дальше.
        if (s.sheet != null) dismiss()
        // The screen is read from the snapshot taken before dismiss, which does not change the
        // screen. On Result, a scan starts a fresh flow and is then handled as a place scan.
        when (s.screen) {
            FhScreen.Place -> placeScan(code)
            FhScreen.Items -> itemScan(code)
            FhScreen.Result -> { again(); placeScan(code) }
        }
    }

    /**
     * Похоже ли на точку хранения, без обращения к сети. Код не ячейки — точка; код ячейки — только если
     * [classifyScan] видит в нём место или единицу хранения.
     */
    private fun looksLikePlace(code: String): Boolean =
        if (placeKindOf(code) != FhKindOfPlace.Cell) true
        else when (classifyScan(code)) {
            ScanClass.LOCATION, ScanClass.HANDLING_UNIT -> true
            else -> false
        }

    private fun placeScan(code: String) {
        // A place-like code opens with no network call. Any other code is first tried as a SKU.
        if (looksLikePlace(code)) { openPlace(code); return }
        viewModelScope.launch {
            // СКЮ на экране точки: баннер, точку не трогаем.
            val sku = lookup(code)
            if (sku != null) {
                _ui.update { it.copy(sheet = FhSheet.NotPlace(code)) }
                return@launch
            }
            // A code that is neither place-like nor a known SKU is still entered as a place.
            openPlace(code)
        }
    }

    /** Входит в точку; товар из аргументов становится первой строкой, если строк ещё нет. */
    private fun openPlace(code: String) {
        // The argument item becomes a row only when the list is empty and no document has been
        // sent yet. After the first send, seedSent keeps it from coming back. Entering a place
        // also clears the sheet, banner and result.
        _ui.update { s ->
            val seedItem = if (s.seed.hasSku && s.items.isEmpty() && !seedSent) seedItem(s.seed) else null
            s.copy(
                screen = FhScreen.Items,
                place = code,
                items = if (seedItem != null) listOf(seedItem) else s.items,
                last = seedItem?.key ?: s.last,
                sheet = null,
                banner = null,
                result = null,
            )
        }
    }

    private fun seedItem(sd: FhSeed): FhItem {
        // The row key is the SKU code when there is one, otherwise the barcode. A qty below 1,
        // including the default 0, becomes 1. skuId stays null until a scan of the same key fills
        // it in plusOne.
        val code = sd.skuCode ?: sd.skuBarcode.orEmpty()
        return FhItem(
            key = code,
            skuId = null,
            barcode = sd.skuBarcode.orEmpty(),
            code = sd.skuCode,
            name = sd.skuName,
            imageUrl = null,
            qty = sd.qty.coerceAtLeast(1),
        )
    }

    private fun itemScan(code: String) {
        val s = _ui.value
        // Скан точки на экране товаров: та же точка — ничего, без строк — переход, иначе вопрос
        // «другая ячейка?».
        if (looksLikePlace(code)) {
            // Example: place A is open with two rows. A scan of B opens the OtherPlace question,
            // while a scan of "a" matches A ignoring case and does nothing.
            when {
                code.equals(s.place, ignoreCase = true) -> Unit
                s.items.isEmpty() -> openPlace(code)
                else -> _ui.update { it.copy(sheet = FhSheet.OtherPlace(code)) }
            }
            return
        }
        // A cached code is counted at once; only unknown codes go to the network.
        skuCache[code]?.let { plusOne(it); return }
        viewModelScope.launch {
            val sku = lookup(code)
            if (sku == null) _ui.update { it.copy(sheet = FhSheet.SkuNotFound(code)) }
            else plusOne(sku)
        }
    }

    private suspend fun lookup(code: String): FhItem? {
        // The cache is keyed by the scanned code, but the row key is the SKU code, so two barcodes
        // of one SKU land in the same row.
        skuCache[code]?.let { return it }
        // A null answer is not cached, so the same unknown code is looked up again on the next
        // scan.
        val sku = remote.sku(code) ?: return null
        val item = FhItem(
            key = sku.skuCode, skuId = sku.id, barcode = code,
            code = sku.skuCode, name = sku.name, imageUrl = sku.imageUrl, qty = 1,
        )
        skuCache[code] = item
        return item
    }

    private fun plusOne(scanned: FhItem) {
        _ui.update { s ->
            if (s.busy) return@update s
            val index = s.items.indexOfFirst { it.key == scanned.key }
            // Потолок из заказа действует только для товара из аргументов — по коду или по ШК.
            val need = s.seed.need?.takeIf {
                s.seed.skuCode == scanned.key || s.seed.skuBarcode == scanned.barcode
            }
            if (index >= 0) {
                val item = s.items[index]
                if (need != null && item.qty >= need) return@update s.copy(last = item.key)
                // Changed lines make a new document, so the idempotency key is dropped.
                pendingOp = null
                val list = s.items.toMutableList()
                // An existing row keeps its own skuId and name and takes the scanned ones only
                // where they are missing. This fills in a seed row that was built without them.
                list[index] = item.copy(qty = item.qty + 1, skuId = item.skuId ?: scanned.skuId, name = item.name ?: scanned.name)
                s.copy(items = list, last = item.key)
            } else {
                // Незнакомый СКЮ встал в строку — новый документ.
                pendingOp = null
                // A new SKU goes to the top of the list.
                s.copy(items = listOf(scanned.copy(qty = 1)) + s.items, last = scanned.key)
            }
        }
    }

    // ── точный ввод ────────────────────────────────────────────────────────────

    fun openKeypad(key: String) = _ui.update { s ->
        s.copy(sheet = FhSheet.Keypad(key), digits = s.items.firstOrNull { it.key == key }?.qty?.toString().orEmpty())
    }

    /**
     * No-label entry starts with empty digits, and keypadOk later treats them as a scanned code.
     */
    fun noLabel() = _ui.update { it.copy(sheet = FhSheet.NoLabel, digits = "") }

    /**
     * Leading zeros are stripped after each key: "0" then '7' gives "7", and "0" then '0' gives
     * "0". Once there are five characters, further keys are ignored.
     */
    fun digit(c: Char) = _ui.update { s ->
        // 5 знаков — потолок, дальше нечего.
        if (s.digits.length >= MAX_DIGITS) s
        else s.copy(digits = (s.digits + c).trimStart('0').ifEmpty { "0" })
    }

    /**
     * If all digits are erased, keypadOk removes the row.
     */
    fun backspace() = _ui.update { it.copy(digits = it.digits.dropLast(1)) }

    fun keypadOk() {
        val s = _ui.value
        when (val sheet = s.sheet) {
            is FhSheet.Keypad -> {
                // Empty or non-numeric digits give null.
                val qty = s.digits.toIntOrNull()?.coerceAtMost(MAX_QTY)
                pendingOp = null
                _ui.update { st ->
                    // Заказ — потолок точному вводу так же, как +1.
                    val need = st.seed.need?.takeIf {
                        // The need cap applies to this row when it carries the seed code, or when
                        // it carries the seed barcode, the same match plusOne uses.
                        st.seed.skuCode == sheet.key || st.items.any { i -> i.key == sheet.key && i.barcode == st.seed.skuBarcode }
                    }
                    val items = st.items.mapNotNull { item ->
                        when {
                            item.key != sheet.key -> item
                            // Example with need 4: typing 10 stores 4, and typing 0 or nothing
                            // removes the row.
                            qty == null || qty == 0 -> null // 0 / пусто — строки нет
                            else -> item.copy(qty = need?.let { qty.coerceAtMost(it) } ?: qty)
                        }
                    }
                    st.copy(sheet = null, digits = "", items = items, last = sheet.key)
                }
            }
            // Код без ярлыка, набранный вручную, идёт как скан.
            FhSheet.NoLabel -> if (s.digits.isNotEmpty()) {
                val code = s.digits
                // The sheet is closed before onScan runs, because onScan ignores scans while
                // NoLabel is open.
                _ui.update { it.copy(sheet = null, digits = "") }
                onScan(code)
            }
            else -> Unit
        }
    }

    fun dismiss() = _ui.update { it.copy(sheet = null, digits = "") }

    /** Принять «другая ячейка?»: слать с текущей, потом войти в неё. */
    fun sendAndSwitch() {
        // This does nothing unless the other-place question is the open sheet.
        val sheet = _ui.value.sheet as? FhSheet.OtherPlace ?: return
        _ui.update { it.copy(sheet = null) }
        // The new place is opened inside finish, only after a Done or Queued outcome. On failure
        // the user stays on the current place.
        submit(thenPlace = sheet.code)
    }

    /** Готово: отправить текущий документ. */
    fun done() = submit(thenPlace = null)

    private fun submit(thenPlace: String?) {
        val s = _ui.value
        // Nothing is sent without an entered place.
        val place = s.place ?: return
        // Без строк слать нечего; пока первая отправка не ответила, вторую не начинаем.
        if (s.busy || s.items.isEmpty()) return
        // The key from an earlier retryable failure of the same lines is reused; otherwise a new
        // key is made and stored.
        val opId = pendingOp ?: newOpId().also { pendingOp = it }
        // A line with a known skuId sends only the id; a row without one sends its barcode
        // instead.
        val lines = s.items.map { FoundHereLine(it.skuId, if (it.skuId != null) null else it.barcode, it.qty) }
        val request = FoundHereRequest(place, lines = lines, channel = s.seed.channel, clientOpId = opId)
        // busy blocks further scans and sends until the outcome arrives.
        _ui.update { it.copy(busy = true, sheet = null, banner = null) }
        viewModelScope.launch {
            when (val outcome = remote.submit(request, label = "$place: ${s.total}")) {
                is FhSubmit.Done -> {
                    // The result rows describe the items snapshot taken before the send. Document
                    // numbers are taken only from results that carry one.
                    val r = FhResult(place, resultRows(s.items, outcome.out.results), outcome.out.results.mapNotNull { it.number })
                    finish(s, opId, r, thenPlace)
                }
                // Встало в офлайн-очередь — результат помечается как ожидающий.
                FhSubmit.Queued -> {
                    val r = FhResult(
                        place,
                        resultRows(s.items, emptyList()),
                        emptyList(),
                        true,
                        s.total,
                    )
                    finish(s, opId, r, thenPlace, waiting = true)
                }
                // [FhSubmit.Failed.retry] — можно повторить тем же opId; иначе отказ, документ начнётся заново.
                is FhSubmit.Failed -> _ui.update {
                    // A retryable failure keeps pendingOp, so retry() resends under the same id.
                    // The items stay on screen in both branches.
                    if (outcome.retry) {
                        it.copy(busy = false, banner = FhBanner(R.string.fh_banner_fail, true))
                    } else {
                        pendingOp = null
                        it.copy(busy = false, sheet = FhSheet.Refused(outcome.text))
                    }
                }
            }
        }
    }

    /** Ретрай того же opId: новый opId здесь дал бы дубль документа. */
    fun retry() = _ui.update { it.copy(banner = null) }.also { done() }

    // ── исход и продолжение ────────────────────────────────────────────────────

    private fun finish(before: FhUi, op: String, result: FhResult, thenPlace: String?, waiting: Boolean = false) {
        // Clearing pendingOp ends the document, and seedSent stops openPlace from adding the
        // argument item again.
        pendingOp = null
        seedSent = true
        // The recent list is newest first and capped at RECENT (5) entries. The entry's count
        // comes from the state before the send.
        val recent = ((listOf(FhRecent(op, result.place, before.total, now(), waiting)) + _ui.value.recent)).take(RECENT)
        _ui.update {
            it.copy(
                busy = false, screen = FhScreen.Result, result = result, recent = recent,
                items = emptyList(), last = null, banner = null, finish = false,
            )
        }
        // После «другая ячейка?» сразу входим в новую точку.
        if (thenPlace != null) { again(); openPlace(thenPlace) }
    }

    /** Автоотправка строк из аргументов без ручного счёта. */
    private fun submitAuto() {
        val placeN = seed.placeCode ?: return
        // Auto send always makes a fresh key instead of reusing pendingOp.
        val op = newOpId().also { pendingOp = it }
        val lines = seed.autoLines.map { FoundHereLine(skuId = it.first, qty = it.second) }
        // These rows are keyed by skuId and have an empty barcode. A later done() therefore sends
        // them by id again.
        val seedItems = seed.autoLines.map {
            FhItem(
                key = it.first, skuId = it.first, barcode = "",
                code = null, name = null, imageUrl = null, qty = it.second,
            )
        }
        // The screen stays on Place while the lines are sent. Only a failure moves it to Items,
        // where the lines can be retried or edited.
        _ui.update { it.copy(place = placeN, items = seedItems, busy = true) }
        viewModelScope.launch {
            val request = FoundHereRequest(placeN, lines = lines, channel = seed.channel, clientOpId = op)
            when (val outcome = remote.submit(request, label = "$placeN: ${seedItems.sumOf { it.qty }}")) {
                is FhSubmit.Done -> {
                    val r = FhResult(placeN, resultRows(seedItems, outcome.out.results), outcome.out.results.mapNotNull { it.number })
                    // The recent entry's count is read from the current state, which holds the
                    // auto rows.
                    finish(_ui.value, op, r, null)
                }
                FhSubmit.Queued -> {
                    val r = FhResult(
                        placeN,
                        resultRows(seedItems, emptyList()),
                        emptyList(),
                        true,
                        seedItems.sumOf { it.qty },
                    )
                    finish(_ui.value, op, r, null, waiting = true)
                }
                is FhSubmit.Failed -> _ui.update {
                    // A refusal drops the key, while a retryable failure keeps it for retry().
                    if (!outcome.retry) pendingOp = null
                    it.copy(
                        screen = FhScreen.Items,
                        sheet = if (outcome.retry) null else FhSheet.Refused(outcome.text),
                        busy = false,
                        banner = if (outcome.retry) FhBanner(R.string.fh_banner_fail, true) else null,
                    )
                }
            }
        }
    }

    fun next() {
        // When the flow was entered from outside, the screen is asked to exit instead of starting
        // over.
        if (_ui.value.fromOutside) {
            // Заехали извне — отдаём экрану сигнал выхода.
            _ui.update { it.copy(finish = true) }
            return
        }
        again()
    }

    /** Выход обработан — флаг гасим. */
    fun finished() = _ui.update { it.copy(finish = false) }
    /**
     * Returns to an empty place step. seedSent and the recent list are left untouched, so the
     * argument item is not brought back.
     */
    private fun again() {
        pendingOp = null
        _ui.update { it.copy(screen = FhScreen.Place, place = null, items = emptyList(), last = null, sheet = null, banner = null, result = null, capNeed = null) }
    }

    /**
     * Назад на системную стрелку. `true` — съесть сами (шторка сверху, пустая точка без аргументов
     * или Результат, если не влетели извне), иначе системный возврат.
     */
    fun back(): Boolean {
        val s = _ui.value
        return when {
            // The cases are checked in order. An open sheet is closed first. An empty Items step
            // without an argument place goes back to the place step. Result goes back to the place
            // step unless the screen was entered from outside.
            s.sheet != null -> { dismiss(); true }
            s.screen == FhScreen.Items && s.items.isEmpty() && s.seed.placeCode == null -> { again(); true }
            s.screen == FhScreen.Result && !s.fromOutside -> { again(); true }
            else -> false
        }
    }

    private companion object {
        /**
         * MAX_DIGITS limits keypad input to five characters, MAX_QTY caps typed quantities at
         * 99,999, and RECENT is the length of the recent list.
         */
        const val MAX_DIGITS = 5
        const val MAX_QTY = 99_999
        const val RECENT = 5
    }
}
