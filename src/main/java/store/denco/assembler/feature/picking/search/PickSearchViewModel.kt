package store.denco.assembler.feature.picking.search

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import store.denco.assembler.R
import store.denco.assembler.data.offline.PickOpStore
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.PickLineOp
import store.denco.assembler.data.outbox.dispatch
import store.denco.assembler.data.scan.ScanClass
import store.denco.assembler.data.scan.ScanOrigin
import store.denco.assembler.data.scan.classifyScan
import store.denco.assembler.data.scan.normalizeScan
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.pickConfirmBody
import store.denco.assembler.feature.picking.PickCartLine
import store.denco.assembler.feature.picking.looksLikePlace
import store.denco.assembler.feature.picking.placeEntryWire

/**
 * ViewModel поиска на месте. Скан ячейки ставит якорь, скан товара уходит в поиск
 * строки на бэкенде, а ответ разбирает [toAnswer].
 */
class PickSearchViewModel @Inject constructor(
    private val repository: WmsRepository,
    savedState: SavedStateHandle,
    // По умолчанию NONE: ViewModel можно создать без учёта корзины.
    private val opStore: PickOpStore = PickOpStore.NONE,
    /** Очередь доставки; может быть `null`. */
    private val outbox: Outbox? = null,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    private var carryJob: Job? = null

    /**
     * A blank argument counts as absent.
     */
    private val standingLocationId = savedState.get<String>(ARG_LOCATION_ID)?.takeIf { it.isNotBlank() }
    private val standingCode = savedState.get<String>(ARG_PLACE_CODE)?.takeIf { it.isNotBlank() }
    private val routeBarcode = savedState.get<String>(ARG_BARCODE)?.takeIf { it.isNotBlank() }

    /**
     * Штрихкод из маршрута, пришедший без ячейки стоянки. Задан - режим «не найдено».
     */
    private val notFoundCode: String? = routeBarcode.takeIf { standingCode == null }
    private val notFoundLineId = savedState.get<String>(ARG_LINE_ID)?.takeIf { it.isNotBlank() }
    private val notFoundOrderId = savedState.get<String>(ARG_ORDER_ID)?.takeIf { it.isNotBlank() }

    private val _state = MutableStateFlow(
        PickSearchUiState(
            placeCode = standingCode,
            notFoundCode = notFoundCode,
            notFoundLineId = notFoundLineId,
            notFoundOrderId = notFoundOrderId,
            stopPlaceCode = savedState.get<String>(ARG_STOP_PLACE_CODE)?.takeIf { it.isNotBlank() },
        ),
    )
    val state: StateFlow<PickSearchUiState> = _state.asStateFlow()

    /** Источник последнего скана для `via` ответа. По умолчанию скан. */
    private var lastOrigin: ScanOrigin = ScanOrigin.Scan

    private val opIds = mutableMapOf<String, String>()

    /**
     * This block must stay below the property declarations. It calls onCode, which reads _state
     * and opIds, and Kotlin initialises members in declaration order.
     */
    init {
        // Штрихкод из маршрута разбираем сразу, как ручной ввод, не засчитывая его в сканы.
        routeBarcode?.let { onCode(it, ScanOrigin.Manual, auto = true) }
    }

    /** Разбирает скан: ячейка ставит якорь, остальное уходит в поиск строки. */
    fun onCode(code: String, origin: ScanOrigin, auto: Boolean = false) {
        val clean = code.normalizeScan()
        if (clean.isEmpty()) return
        // Place codes skip the busy check below, so an anchor can be set while a lookup is still
        // pending.
        if (looksLikePlace(clean)) {
            anchorAt(clean, origin)
            return
        }
        // Пока предыдущий скан ждёт бэкенда, второй не принимаем.
        if (_state.value.busy) return
        _state.value = _state.value.copy(busy = true, notice = null, error = null)
        viewModelScope.launch {
            try {
                applyLookup(clean, origin, repository.scanLookup(clean, standingLocationId, notFoundLineId), auto)
            } finally {
                // This runs even on failure or cancellation, so busy is never left set.
                _state.value = _state.value.copy(busy = false)
            }
        }
    }

    private fun anchorAt(code: String, origin: ScanOrigin) {
        // The old resolve and timer are stopped so they cannot mark or clear the new anchor.
        // Re-scanning the same code restarts the minute.
        carryJob?.cancel()
        _state.value = _state.value.copy(
            anchor = PickPlaceAnchor(code = code, entry = origin.placeEntryWire()),
            placeUnknown = false,
            chosenCell = null,
        )
        // Код, введённый руками, на бэкенде не разрешаем.
        if (origin == ScanOrigin.Manual) return
        // Разрешаем ячейку, а через минуту помечаем якорь устаревшим, если он всё ещё тот же.
        carryJob = viewModelScope.launch {
            resolve(code)
            delay(60_000L)
            // The anchor only goes stale if nobody replaced it during resolve plus the delay.
            val anchor = _state.value.anchor?.takeIf { it.code == code } ?: return@launch
            _state.value = _state.value.copy(anchor = anchor.copy(stale = true))
        }
    }

    /** Находит ячейку якоря на бэкенде; не найдена или конфликт - якорь снимается с ошибкой. */
    private suspend fun resolve(code: String) {
        // A code that looks like a place but does not classify as LOCATION keeps its anchor
        // without a locationId.
        if (classifyScan(code) != ScanClass.LOCATION) return
        val result = repository.locationByCode(code)
        // Пока ждали ответа, якорь мог смениться.
        val anchor = _state.value.anchor?.takeIf { it.code == code } ?: return
        // Any other result leaves the anchor untouched and shows no error.
        _state.value = when (result) {
            is WmsResult.LocationResolved ->
                _state.value.copy(anchor = anchor.copy(locationId = result.location.id))
            is WmsResult.NotFound, is WmsResult.Conflict ->
                _state.value.copy(anchor = null, error = result.readError(context))
            else -> return
        }
    }

    fun declarePlaceUnknown() {
        carryJob?.cancel()
        _state.value = _state.value.copy(placeUnknown = true, anchor = null, chosenCell = null)
    }

    /** Выбор ячейки; повторный тап по выбранной снимает выбор. */
    fun chooseCell(cell: PickSearchCell) {
        val current = _state.value
        _state.value = current.copy(
            placeUnknown = false,
            chosenCell = cell.takeIf { it.code != current.chosenCell?.code },
        )
    }

    private fun applyLookup(code: String, origin: ScanOrigin, result: WmsResult, auto: Boolean) {
        if (result !is WmsResult.ScanLookupLoaded) {
            _state.value = _state.value.copy(error = result.readError(context))
            return
        }
        // This is set only after a successful lookup. A later confirm reports the origin of the
        // last scan that produced an answer, including the manual route scan.
        lastOrigin = origin
        val answer = result.lookup.toAnswer(code, standingLocationId, standingCode, notFoundCode != null)
        val current = _state.value
        _state.value = current.copy(
            answer = answer,
            // Автоматический скан из маршрута не считаем.
            scanned = if (auto) current.scanned else current.scanned + 1,
            recent = when (answer) {
                is PickSearchAnswer.NotNeeded ->
                    current.recent.tail(answer.productName, context.getString(R.string.pick_search_note_not_needed), PickSearchRecent.Kind.Skipped)
                is PickSearchAnswer.Unknown ->
                    current.recent.tail(answer.barcode, context.getString(R.string.pick_search_note_unknown), PickSearchRecent.Kind.Skipped)
                else -> current.recent
            },
            placeUnknown = false,
            chosenCell = null,
        )
    }

    /** «Беру отсюда»: всё, что лежит на этой ячейке. */
    fun takeFromHere() {
        val taking = _state.value.answer as? PickSearchAnswer.Taking ?: return
        write(taking.target(), taking.qty, "picked")
    }

    /** «Взял меньше»: не больше запрошенного; меньше - частичный сбор. */
    fun takeLess(qty: Int) {
        val taking = _state.value.answer as? PickSearchAnswer.Taking ?: return
        // Zero or negative input is ignored. A zero count goes through nowhere with not_found.
        if (qty <= 0) return
        // For example, with 5 requested, an input of 7 writes 5 as "picked" and an input of 3
        // writes 3 as "partial".
        val enough = qty.coerceAtMost(taking.qty)
        write(
            taking.target(), enough,
            if (enough < taking.qty) "partial" else "picked",
        )
    }

    /**
     * «Оставил тут»: строку не подтверждаем, отмечаем расхождение ячейки.
     */
    fun leaveHere() {
        val elsewhere = _state.value.answer as? PickSearchAnswer.Elsewhere ?: return
        // Without a known location code, the answer stays on screen and nothing is counted.
        val at = elsewhere.locationCode ?: return
        val current = _state.value
        _state.value = current.copy(
            answer = null,
            recent = current.recent.tail(elsewhere.productName,
                context.getString(R.string.pick_search_note_left), PickSearchRecent.Kind.Skipped,),
            mismatches = current.mismatches + 1,
            gaps = current.gaps + PickSearchEntry(
                productName = elsewhere.productName,
                note = context.getString(R.string.pick_search_gap_note, elsewhere.listedAt, at),
            ),
            notice = context.getString(R.string.pick_search_notice_left, at, elsewhere.listedAt),
        )
    }

    /**
     * «Не нашёл на месте»: подтверждает строку с исходом `not_found`.
     */
    fun nowhere() {
        val target = nowhereTarget() ?: return  // нет строки - нечего подтверждать
        write(target, 0, "not_found")
    }

    /** Кому признаться: строке из ответа, а без неё той, что пришла в маршруте. */
    private fun nowhereTarget(): PickSearchTarget? {
        val taking = _state.value.answer as? PickSearchAnswer.Taking
        if (taking != null) return taking.target()
        val lineId = notFoundLineId ?: return null
        // The order id and barcode become empty strings when the route did not carry them.
        return PickSearchTarget(lineId, notFoundOrderId.orEmpty(), notFoundCode.orEmpty())
    }

    /** «Не тот / поищу в другом месте»: просто перекладываем, никакой записи. */
    fun skip() {
        val answer = _state.value.answer ?: return
        val name = when (answer) {
            is PickSearchAnswer.Taking -> answer.productName
            is PickSearchAnswer.NotNeeded -> answer.productName
            is PickSearchAnswer.Unknown -> answer.barcode
        }
        val current = _state.value
        _state.value = current.copy(
            answer = null,
            recent = current.recent.tail(name, context.getString(R.string.pick_search_note_skipped), PickSearchRecent.Kind.Skipped),
        )
    }

    /**
     * Завершает поиск, если был хоть один скан.
     */
    fun finish() {
        // The automatic route scan does not count, so a session that has only the route barcode
        // cannot be finished.
        if (_state.value.scanned == 0) return
        _state.value = _state.value.copy(answer = null, finished = true)
    }

    /** Убирает подсказку. */
    fun clearNotice() {
        // Both the notice and its detail are cleared together.
        _state.value = _state.value.copy(notice = null, noticePlace = null)
    }

    fun clearError() {
        _state.value = _state.value.copy(error = null)
    }

    // --- записи -------------------------------------------------------

    private fun write(target: PickSearchTarget, qty: Int, outcome: String) {
        // busy is shared with lookups, so a write is refused while a scan lookup is pending and
        // vice versa.
        if (_state.value.busy) return  // пока первая запись ждёт, вторая не лезет
        val placed = outcome == "not_found"
        val current = _state.value
        // В режиме «не найдено» без заявленной ячейки запись не пускаем.
        if (current.notFoundMode && current.placeForConfirm(target.answer, placed) == PickConfirmPlace.None) {
            // If no specific hint applies, the user is asked to scan a place.
            val hint = current.takeLockedHint(target.answer) ?: R.string.pick_search_take_locked_scan
            _state.value = current.copy(error = context.getString(hint))
            return
        }
        _state.value = _state.value.copy(busy = true, notice = null, error = null)
        // NonCancellable: подтверждение не обрывается вместе с экраном.
        viewModelScope.launch {
            try {
                // If the screen's scope is cancelled while the confirm runs, the call still
                // finishes, but returning from withContext throws. applyWrite is then skipped and
                // the opId stays in opIds, while the finally block still clears busy.
                val result = withContext(NonCancellable) { confirmAndHold(target, qty, outcome) }
                applyWrite(target, qty, outcome, result)
            } finally {
                _state.value = _state.value.copy(busy = false)
            }
        }
    }

    /**
     * Подтверждает строку через очередь доставки; при успехе кладёт её в корзину.
     */
    internal suspend fun confirmAndHold(target: PickSearchTarget, qty: Int, outcome: String): WmsResult {
        // Один opId на строку до успешного подтверждения.
        val opId = opIds.getOrPut(target.lineId) { UUID.randomUUID().toString() }
        // The place is read from the state at send time, not from the state checked in write. A
        // cell chosen or an anchor changed in between goes into the body.
        val place = _state.value.placeForConfirm(target.answer, terminal = outcome == "not_found")
        val body = pickConfirmBody(
            clientOpId = opId,
            outcome = outcome,
            qtyPicked = qty,
            via = lastOrigin.wire,
            scannedCode = target.barcode,
            placeCode = place.code,
            placeLocationId = place.locationId,
            placeHandlingUnitId = place.handlingUnitId,
            placeEntry = place.entry,
        )
        return dispatch(
            outbox, PickLineOp(target.lineId, body),
            context.getString(R.string.pick_place_outbox_label, target.lineId, qty), "pick-list", opId,
        ) {
            repository.confirmPickLine(
                target.lineId, body.clientOpId, body.outcome, body.qtyPicked,
                body.via, body.scannedCode, body.placeCode, body.verificationUnavailable,
                body.placeLocationId, body.placeHandlingUnitId, body.placeEntry,
            )
        }.also { result ->
            if (result is WmsResult.PickConfirmed) {
                // The cart line gets the quantity from the response, not the requested qty.
                opStore.addToCart(PickCartLine(target.lineId, target.orderId, result.confirm.qtyPicked, outcome))
            }
        }
    }

    private fun applyWrite(target: PickSearchTarget, qty: Int, outcome: String, result: WmsResult) {
        // Засчитанная строка больше не держит свой opId.
        if (result is WmsResult.PickConfirmed) opIds.remove(target.lineId)
        _state.value = _state.value.afterWrite(target, qty, outcome, result, context)
    }

    companion object {
        const val ARG_LOCATION_ID = "location_id"
        const val ARG_PLACE_CODE = "place_code"
        const val ARG_BARCODE = "barcode"
        const val ARG_LINE_ID = "line_id"
        const val ARG_ORDER_ID = "order_id"
        const val ARG_STOP_PLACE_CODE = "stop_place_code"
    }
}
