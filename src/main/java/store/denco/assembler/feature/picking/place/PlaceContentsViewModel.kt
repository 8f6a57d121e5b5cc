package store.denco.assembler.feature.picking.place

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.scan.ScanClass
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.scan.classifyScan
import store.denco.assembler.data.scan.normalizeScan
import store.denco.assembler.data.store.SecureStore
import store.denco.assembler.data.store.cartOrNull
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.feature.picking.matchesBarcode
import store.denco.assembler.feature.picking.PickScope
import store.denco.assembler.feature.picking.restUnits
import store.denco.assembler.feature.picking.cart.CartCode
import store.denco.assembler.ui.component.placecard.Crumb

/**
 * Экран «Что в месте?»: показывает состав места и записывает факты сканами.
 */
class PlaceContentsViewModel @Inject constructor(
    private val repository: WmsRepository,
    savedState: SavedStateHandle,
    @ApplicationContext private val context: Context,
    // Оба - опциональные: без `outbox` очередь не отслеживается, без
    // `secureStore` тележка и режим не запоминаются.
    private val outbox: Outbox? = null,
    private val secureStore: SecureStore? = null,
) : ViewModel() {

    /** Экран открыт без места: нет ни локации, ни единицы хранения, ни кода. */
    private val noPlaceYet = savedState.get<String>(ARG_LOCATION_ID).isNullOrBlank() &&
        savedState.get<String>(ARG_HANDLING_UNIT_ID).isNullOrBlank() &&
        savedState.get<String>(ARG_CODE).isNullOrBlank()

    /**
     * loaded starts true only when some argument is present, and placeCode falls back to "".
     */
    private val _state = MutableStateFlow(
        UiState(
            loaded = !noPlaceYet,
            placeCode = savedState.get<String>(ARG_CODE) ?: "",
            locationId = savedState.get<String>(ARG_LOCATION_ID)?.ifBlank { null },
            isContainer = savedState.get<String>(ARG_HANDLING_UNIT_ID)
                ?.ifBlank { null } != null,
            awaitingScan = noPlaceYet,
            cartCode = secureStore?.cartOrNull,
        ),
    )

    /** Состав текущего места. */
    val state: StateFlow<UiState> = _state.asStateFlow()
        // Без места экран сразу запоминает режим «место».
        .also { if (noPlaceYet) secureStore?.setPickMode("place") }

    /** Одноразовые отклики на сканы и действия. */
    private val _feedback = MutableSharedFlow<ScanOutcome>(extraBufferCapacity = 8)
    /**
     * With 8 extra slots, tryEmit succeeds while slow collectors fall up to 8 signals behind.
     * Beyond that tryEmit returns false and the signal is dropped without an error.
     */
    val feedback: SharedFlow<ScanOutcome> = _feedback.asSharedFlow()

    private val here = PlaceHere(
        savedState.get<String>(ARG_LOCATION_ID)?.ifBlank { null },
        savedState.get<String>(ARG_HANDLING_UNIT_ID)?.ifBlank { null },
    )

    /**
     * Claims, suspects and the verifier must be built before the helpers that take their bound
     * method references, because a bound reference captures the receiver at creation. If these
     * lines were moved lower, the captured receiver would still be null.
     */
    private val claims = PlaceStopClaims(repository, viewModelScope, here, ::warn, context)
    private val suspects = PlaceSuspects(_state, repository, viewModelScope, outbox, _feedback, context)
    private val reader = PlaceReader(_state, repository, viewModelScope, here, _feedback, claims::releaseAllStops, context, suspects::onLoaded)
    private val verifier = PlaceVerifier(_state, repository, viewModelScope, here)
    private val writer = PlaceWriter(_state, repository, here, _feedback, claims::releaseStop, outbox, context, verifier::verifyRoot)
    /**
     * Any active zone allows picking here. The lambda reads the zone on each call, so later zone
     * changes are seen.
     */
    private val picker = PlacePicker(
        _state, repository, viewModelScope, _feedback,
        claims::claimStop, ::warn, ::refuse, ::take, context,
        zoneOn = { repository.zone.activeNow() != null },
    )

    init {
        // Без аргументов - ждём скана, ничего не грузим.
        if (!noPlaceYet) {
            // This runs after every helper above is built. Blank ids were already turned into null
            // in `here`, so a blank argument counts as absent.
            reader.read(here.locationId, here.handlingUnitId, _state.value.placeCode, here.rackBarcode)
        }

        // Очередь опустела - перепроверить строки, записанные оффлайн.
        outbox?.let { box ->
            viewModelScope.launch {
                // This fires on every status where nothing is pending, not only on the change from
                // non-empty to empty. onQueueDrained returns early when no row was queued offline,
                // so repeated zeros cost little.
                box.status.collect { if (it.pending == 0) onQueueDrained() }
            }
        }
    }

    /** Запомнить режим «список». */
    fun rememberListMode() {
        secureStore?.setPickMode("list")
    }

    /**
     * Если в составе есть строки, записанные оффлайн, - перепроверить корень места.
     */
    internal fun onQueueDrained() {
        if (_state.value.demand.none { it.queuedOffline }) return
        verifier.verifyRoot()
    }

    fun stayOnPallet() = reader.stayOnPallet()

    /** Обновить состав места с сервера. */
    fun reload() = reader.read(here.locationId, here.handlingUnitId, _state.value.placeCode, here.rackBarcode)

    // --- Навигация по дереву (см. [PlaceReader]) ---

    /** Открыть дочерний узел: уйти вниз. */
    fun openChild(node: PlaceNodeDto) = reader.openChild(node)

    /** Выбрать активную коробку. */
    fun selectBox(node: PlaceNodeDto) = reader.selectActiveBox(node, false)

    /** Перейти к следующей активной коробке. */
    fun advanceActiveBox(boxId: String) = reader.advanceActiveBox(boxId)

    /** Назад; при выходе с экрана вызывается [onExit]. */
    fun back(onExit: () -> Unit) = reader.back(onExit)

    /** Перейти к звену навигационной цепочки. */
    fun openCrumb(crumb: Crumb) = reader.openCrumb(crumb)

    // --- Тележка ---

    /** Запомнить тележку. */
    fun onCartScanned(code: String) {
        secureStore?.setCartCode(code)
        _state.value = _state.value.copy(cartCode = code)
    }

    /** Забыть тележку. */
    fun clearCart() {
        secureStore?.setCartCode(null)
        _state.value = _state.value.copy(cartCode = null)
    }

    /**
     * Скан тележки: на загруженном экране без ожидания скана и без открытого
     * вида тележки - только запомнить её, иначе открыть вид тележки.
     */
    private fun openCartOrSetChip(cart: String) {
        onCartScanned(cart)
        val s = _state.value
        // If the screen awaits a scan, is not loaded or already shows a cart view, the cart view
        // opens. Otherwise only the chip updates.
        if (s.awaitingScan || !s.loaded || s.cartView != null) {
            reader.viewCart(cart)
            return
        }
        _state.value = s.copy(
            outcome = Outcome(context.getString(R.string.pick_cart_set, cart), level = Outcome.Level.Ok),
        )
        _feedback.tryEmit(ScanOutcome.ACCEPTED)
    }

    /** Навигация обработана экраном - сбросить её цель. */
    fun navigationHandled() {
        // Clearing the target keeps it from being acted on again when the state is collected
        // again.
        _state.value = _state.value.copy(navigateTo = null)
    }

    /**
     * Любое сканирование с экрана. Куда попасть, видно из формата кода.
     *
     * [manual] - код введён вручную.
     */
    @Suppress("CyclomaticComplexMethod")
    fun onScan(raw: String, manual: Boolean = false) {
        val code = raw.normalizeScan()
        // A scan that is empty after normalizing is ignored with no feedback signal.
        if (code.isEmpty()) return

        // Тележка распознаётся раньше прочих классов кода.
        CartCode.normalize(code)?.let {
            openCartOrSetChip(it)
            return
        }

        val scan = classifyScan(code)
        when (scan) {
            // Коды маркировки здесь не принимаются.
            ScanClass.MARKING_CODE -> refuse(
                context.getString(R.string.pick_place_marking_refuse),
                context.getString(R.string.pick_place_marking_refuse_detail),
            )

            ScanClass.LOCATION, ScanClass.HANDLING_UNIT -> reader.onPlaceScan(code, manual)

            ScanClass.SKU_CANDIDATE, ScanClass.SUPPLIER_BOX -> {
                // Скан, принятый [PlaceSuspects], идёт в подбор, только если он
                // совпал со штрихкодом открытой строки с потребностью.
                if (suspects.onScan(code)) {
                    val rows = _state.value.demand
                    val activeMatch = rows.any { row ->
                        row.demand != null && row.closedQty == null &&
                            (row.barcodes + listOfNotNull(row.barcode)).matchesBarcode(code)
                    }
                    // Returns with no feedback of its own.
                    if (!activeMatch) return
                }
                picker.onSkuScan(code, manual)
            }

            // Неверный короб поставщика отклоняется так же, как маркировка.
            ScanClass.INVALID_SUPPLIER_BOX -> refuse(
                context.getString(R.string.pick_place_marking_refuse),
                context.getString(R.string.pick_place_marking_refuse_detail),
            )

            ScanClass.EMPTY -> Unit
        }
    }

    /** Взять позицию, если сейчас ничего не пишется. */
    fun take(itemId: String) {
        if (_state.value.writingId != null) return
        viewModelScope.launch { writer.writeOne(itemId) }
    }

    /** Отметить открытую строку как ненайденную. */
    fun notFound(itemId: String) {
        if (_state.value.writingId != null) return
        _state.value.rowOf(itemId)?.takeIf { it.closedQty == null } ?: return
        viewModelScope.launch { writer.writeNotFound(itemId) }
    }

    /**
     * Взять остаток: на экране сразу полное количество, затем запись.
     */
    fun takeRest(itemId: String) {
        // Only open rows with demand qualify. The writingId guard comes after the row checks, so a
        // missing row exits first.
        val line = _state.value.rowOf(itemId)?.takeIf { it.closedQty == null } ?: return
        val demand = line.demand ?: return
        if (_state.value.writingId != null) return
        val picked = _state.value.pickedOf(itemId)
        // Example: required 5 and picked 2 gives restUnits(3, 2). A null result stops here before
        // any state change.
        restUnits(demand.qtyRequired - picked, picked) ?: return
        // The full required count is shown before the write starts. bulk = true passes that on to
        // the writer.
        _state.value = _state.value.copy(picked = _state.value.picked + (itemId to demand.qtyRequired))
        viewModelScope.launch { writer.writeOne(itemId, bulk = true) }
    }

    /**
     * Отменить одну взятую единицу. Если взятых не осталось, строка теряет
     * место взятия и снимается её стоп.
     */
    fun undoOne(itemId: String) {
        val line = _state.value.rowOf(itemId)?.takeIf { it.closedQty == null } ?: return
        val demand = line.demand ?: return
        if (_state.value.writingId != null) return
        val current = _state.value.pickedOf(itemId)
        if (current <= 0) return
        // Example: 3 picked becomes 2, and the outcome shows "2 of 5" for 5 required.
        val pickedNow = current - 1
        val now = _state.value
        _state.value = now.copy(
            outcome = if (pickedNow > 0) {
                Outcome(context.getString(R.string.pick_place_picked_progress, pickedNow, demand.qtyRequired))
            } else {
                Outcome(
                    context.getString(R.string.pick_place_pick_undone),
                    context.getString(R.string.pick_place_pick_undone_detail),
                )
            },
            cursorId = itemId,
            picked = now.picked + (itemId to pickedNow),
            takenFrom = if (pickedNow == 0) now.takenFrom - itemId else now.takenFrom,
        )
        // The stop is released after the state update and only at zero, matching the takenFrom
        // removal.
        if (pickedNow == 0) claims.releaseStop(itemId)
        _feedback.tryEmit(ScanOutcome.ACCEPTED)
    }

    /**
     * Взять подряд все подтверждённые открытые строки (если их хотя бы две).
     */
    fun takeAllProven() {
        val ids = _state.value.provenOpen
        // With fewer than two proven rows nothing happens, and a single row is taken one at a time
        // instead.
        if (ids.size < 2) return
        if (_state.value.writingId != null) return

        // The id list is a snapshot taken before launch, so rows proven later are not included.
        // The writes run one after another in one coroutine, and the writingId check is made only
        // once, before the first write.
        viewModelScope.launch {
            for (id in ids) {
                writer.writeOne(id)
            }
        }
    }

    /**
     * Тап по строке: строка с потребностью без штрихкода берётся сразу,
     * иначе курсор встаёт на неё и, если есть потребность, просит скан.
     */
    fun onRowTap(itemId: String) {
        val row = _state.value.rowOf(itemId) ?: return
        if (row.closedQty != null) return
        // A row with demand but no barcode cannot be scanned, so a tap picks it directly.
        if (row.demand != null && row.barcode == null) {
            picker.pickOne(row, code = null, manual = true)
            return
        }
        // A row without demand only gets the cursor, and any previous outcome is cleared.
        val outcome = if (row.demand == null) {
            null
        } else {
            Outcome(
                context.getString(R.string.scan_prompt_sku),
                context.getString(R.string.pick_place_scan_sku_prompt_detail),
            )
        }
        _state.value = _state.value.copy(
            cursorId = itemId,
            outcome = outcome,
        )
    }

    // --- Стеллаж ---

    /**
     * Открыть стеллаж места как область подбора, если он есть в фильтрах сборки.
     */
    fun openRack() {
        val code = _state.value.rackCode ?: return
        // rackBusy blocks a second request while one is in flight. Every branch below sets it back
        // to false.
        if (_state.value.rackBusy) return
        _state.value =
            _state.value.copy(rackBusy = true)

        viewModelScope.launch {
            val result = repository.assemblyFilters()
            // A failed result gives a null rack here, and the branch below tells failure apart
            // from "rack not listed".
            val rack =
                (result as? WmsResult.PickFiltersLoaded)?.filters?.racks?.firstOrNull { it.code == code }

            if (rack != null) {
                // This copies the current state at completion, so changes made during the request
                // are kept.
                _state.value =
                    _state.value.copy(rackBusy = false, navigateTo = PickScope.Rack(rack.rackId, rack.code))
                return@launch
            }

            _state.value = if (result is WmsResult.PickFiltersLoaded) {
                // Фильтры получены, но стеллажа среди них нет.
                _state.value.copy(
                    rackBusy = false,
                    outcome = Outcome(
                        context.getString(R.string.pick_place_rack_empty, code),
                        context.getString(R.string.pick_scope_rack_gone_detail),
                    ),
                )
            } else {
                // Фильтры получить не удалось.
                _state.value.copy(
                    rackBusy = false,
                    outcome = Outcome(
                        context.getString(R.string.pick_place_rack_ask_failed),
                        context.getString(R.string.pick_place_retry_short),
                        Outcome.Level.Refuse,
                    ),
                )
            }
        }
    }

    /** Снять все стопы и сбросить подозрения. */
    override fun onCleared() {
        // Stops claimed for rows are released when the screen goes away. Suspects are flushed,
        // including phantoms.
        claims.releaseAllStops()
        suspects.flush(detached = true)
    }

    // --- Подозрительные позиции ([PlaceSuspects]) ---

    fun suspectOpen(id: String) = suspects.open(id)

    fun suspectYes(id: String) = suspects.yes(id)

    fun suspectNo(id: String) = suspects.no(id)

    fun suspectLess(id: String) = suspects.less(id)

    fun suspectLessStep(id: String, delta: Int) = suspects.lessStep(id, delta)

    fun suspectLessBack(id: String) = suspects.lessBack(id)

    fun suspectLessCommit(id: String) = suspects.lessCommit(id)

    fun suspectSkip(id: String) = suspects.skip(id)

    fun suspectUnskip() = suspects.unskip()

    fun suspectUndo(id: String) = suspects.undo(id)

    fun suspectHold(id: String, pressed: Boolean) = suspects.hold(id, pressed)

    fun suspectRetry(id: String) = suspects.retry(id)

    /** Отказ: сообщение уровня «отказ» и сигнал ошибки. */
    private fun refuse(outcome: String, detail: String?) {
        _state.value = _state.value.copy(outcome = Outcome(outcome, detail, Outcome.Level.Refuse))
        _feedback.tryEmit(ScanOutcome.ERROR)
    }

    /**
     * Предупреждение и сигнал ошибки. [cursor] - строка, к которой оно
     * относится; без неё курсор остаётся прежним.
     */
    private fun warn(outcome: String, detail: String?, cursor: String?) {
        // A null cursor keeps the current cursor row.
        _state.value = _state.value.copy(
            outcome = Outcome(outcome, detail, Outcome.Level.Warn),
            cursorId = cursor ?: _state.value.cursorId,
        )
        _feedback.tryEmit(ScanOutcome.ERROR)
    }

    companion object {
        const val ARG_CODE = "place_code"
        const val ARG_HANDLING_UNIT_ID = "handling_unit_id"
        const val ARG_LOCATION_ID = "location_id"
        const val FROM_LIST_PREFIX = "line:"
        const val PLACE_LIMIT = 500
    }
}
