/*
 * The view model keeps one UiState in a StateFlow and sends scan feedback through a small
 * SharedFlow that drops its oldest entries. route and openRow turn scans and row taps into a
 * StocktakeOutcome, and handle maps each outcome to a state change plus one feedback signal.
 * Opening a cell first resolves its location id, then loads placements page by page, and every
 * async reply is applied only if that cell is still the open one. A count is written through the
 * outbox, so the result is written, queued on the device or failed, and the row status and banner
 * follow that result. Flags load at start and again after leaving a cell.
 */
package store.denco.assembler.feature.wms.stocktake

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.error.OperatorError
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.outbox.ReceiptOp
import store.denco.assembler.data.outbox.dispatch
import store.denco.assembler.data.outbox.isQueued
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult

// Пересчёт ячейки: скан ячейки → список её строк → счёт одной строки → запись «как есть».
// Маршрутизацию скана решает [route]; здесь — загрузка, запись через outbox и баннер итога.
class WmsStocktakeViewModel @Inject constructor(
    internal val repository: WmsRepository,
    private val outbox: Outbox,
    savedState: SavedStateHandle,
    private val context: Context,
) : ViewModel() {

    /** Тон баннера итога. */
    enum class Tone { Applied, Warn, Error, Info }

    /** Судьба записанного счёта строки. */
    enum class RowStatus { COUNTED, QUEUED, FAILED }

    /** Сообщение над списком; [queued] — запись ждёт в очереди устройства. */
    data class Banner(val message: StocktakeMessage, val tone: Tone, val queued: Boolean = false)

    /** Нажатия в списках экрана. */
    sealed interface Intent {
        data class OpenFlaggedCell(val flag: CellFlagRow) : Intent
        data class TapRow(val row: StocktakeRow) : Intent
    }

    /**
     * Row statuses and found data are keyed by rowKey(row). applying guards a write in flight, and
     * busy guards a found-code lookup.
     */
    data class UiState(
        val flow: StocktakeState = StocktakeState(),
        /** id открытой ячейки, когда сервер его отдал. */
        val locationId: String? = null,
        val loadedCellCode: String? = null,
        val total: Int = 0,
        val page: Int = 1,
        val isLoading: Boolean = false,
        val isRefreshing: Boolean = false,
        val applying: Boolean = false,
        val busy: Boolean = false,
        val manualInput: Boolean = false,
        val banner: Banner? = null,
        /** Код, не найденный в ячейке: баннер предлагает оприходовать его как найденный. */
        val foundCode: String? = null,
        val statuses: Map<String, RowStatus> = emptyMap(),
        val foundKeys: Set<String> = emptySet(),
        val foundOwners: Map<String, Int> = emptyMap(),
        val ownerAsk: FoundOwnerAsk? = null,
        /** Строки одного товара у разных владельцев — выбрать, какую считать. */
        val ownerChoice: List<StocktakeRow> = emptyList(),
        val recountCodes: List<String> = emptyList(),
        val pendingExit: String? = null,
        val flags: List<CellFlagRow> = emptyList(),
        val flagsTotal: Int = 0,
        val flagsError: String? = null,
    ) {
        /**
         * Both first loads and refreshes count as loading, and loadMore refuses to start during
         * either.
         */
        val loading: Boolean get() = isLoading || isRefreshing
        /**
         * These are derived from statuses. For example, {a: COUNTED, b: QUEUED, c: FAILED, d:
         * COUNTED} gives counted 2 and queued 1, and FAILED counts toward neither.
         */
        val counted: Int get() = statuses.values.count { it == RowStatus.COUNTED }
        val queued: Int get() = statuses.values.count { it == RowStatus.QUEUED }
    }

    /**
     * The starting cell is read from saved state under "cell", so init can reopen it.
     */
    internal val _uiState = MutableStateFlow(UiState(flow = StocktakeState(cell = savedState.get<String>("cell"))))
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * tryEmit never suspends here. With a lagging collector only the newest four outcomes are
     * kept, and with no collector emissions are lost because there is no replay.
     */
    internal val _feedback = MutableSharedFlow<ScanOutcome>(extraBufferCapacity = 4, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val feedback: SharedFlow<ScanOutcome> = _feedback.asSharedFlow()

    /**
     * The flag load starts first, then a saved cell is entered.
     */
    init {
        loadFlags()
        _uiState.value.flow.cell?.let { enterCell(it) }
    }

    /** Очередь ячеек, отмеченных к пересчёту. */
    private fun loadFlags() {
        viewModelScope.launch {
            // On success the error is cleared. Any other result keeps the old flag list and sets
            // flagsError from the result's message, falling back to the read-failed text.
            when (val r = repository.countFlags()) {
                is WmsResult.CountFlagsLoaded -> _uiState.update {
                    it.copy(flags = flagRows(r.items, System.currentTimeMillis(), context), flagsTotal = r.total, flagsError = null)
                }
                else -> _uiState.update {
                    it.copy(flagsError = r.asMessage(OperatorError(context.getString(R.string.stocktake_sku_read_failed), context.getString(R.string.stocktake_sku_retry)), context).text)
                }
            }
        }
    }

    fun dispatch(intent: Intent) = when (intent) {
        is Intent.OpenFlaggedCell -> enterCell(intent.flag.code)
        is Intent.TapRow -> onOpenRow(intent.row)
    }

    /** Скан или ручной ввод: решает [route], здесь — последствия. */
    fun onScan(code: String) {
        val s = _uiState.value
        // While a write or a found lookup is in flight, scans are refused with error feedback and
        // route is not consulted.
        if (s.applying || s.busy) { _feedback.tryEmit(ScanOutcome.ERROR); return }
        handle(route(s.flow, code, context))
    }

    /**
     * Each outcome except Ignored updates the state and emits exactly one feedback signal.
     */
    private fun handle(outcome: StocktakeOutcome) {
        when (outcome) {
            StocktakeOutcome.Ignored -> Unit
            is StocktakeOutcome.Refused -> {
                _uiState.update { it.copy(banner = errorBanner(StocktakeMessage(outcome.error.what, outcome.error.next, outcome.error.action))) }
                _feedback.tryEmit(ScanOutcome.ERROR)
            }
            is StocktakeOutcome.Cell -> openCell(outcome.code, outcome.state)
            is StocktakeOutcome.OpenItem -> {
                // Opening an item clears any owner choice, found offer and banner left from the
                // previous scan.
                _uiState.update { it.copy(flow = outcome.state, ownerChoice = emptyList(), foundCode = null, banner = null) }
                _feedback.tryEmit(ScanOutcome.ACCEPTED)
            }
            is StocktakeOutcome.Counted -> {
                _uiState.update { it.copy(flow = outcome.state, banner = null) }
                _feedback.tryEmit(ScanOutcome.ACCEPTED)
            }
            is StocktakeOutcome.Found -> {
                // The code is kept so the banner can offer startFound, and the feedback is an
                // error because the item is not in this cell.
                _uiState.update { it.copy(foundCode = outcome.code, banner = Banner(outcome.notice, Tone.Warn)) }
                _feedback.tryEmit(ScanOutcome.ERROR)
            }
            is StocktakeOutcome.PickOwner -> {
                _uiState.update { it.copy(ownerChoice = outcome.rows, banner = Banner(outcome.notice, Tone.Info)) }
                _feedback.tryEmit(ScanOutcome.ACCEPTED)
            }
            is StocktakeOutcome.LeaveConfirm -> {
                // The returned state is adopted and a warning banner shown, with error feedback.
                _uiState.update { it.copy(flow = outcome.state, banner = Banner(outcome.notice, Tone.Warn)) }
                _feedback.tryEmit(ScanOutcome.ERROR)
            }
        }
    }

    /** Войти в ячейку по коду (очередь отметок, ручной ввод). */
    fun enterCell(code: String) = openCell(code, StocktakeState(cell = code))

    /**
     * Rows and location id are cleared at once, so the old cell's list never shows under the new
     * code. The `cell == code` guards drop late replies: scanning A and then B quickly means A's
     * reply arrives after the cell is B and leaves the state unchanged.
     */
    private fun openCell(code: String, flow: StocktakeState) {
        _uiState.update { it.forCell(code, infoBanner(code)).copy(flow = flow.copy(rows = emptyList()), locationId = null, ownerChoice = emptyList(), foundCode = null) }
        viewModelScope.launch {
            when (val loc = repository.locationByCode(code)) {
                is WmsResult.LocationResolved -> {
                    _uiState.update { if (it.flow.cell == code) it.copy(locationId = loc.location.id) else it }
                    loadPage(code, loc.location.id, 1)
                }
                else -> _uiState.update {
                    if (it.flow.cell != code) it
                    else it.copy(isLoading = false, banner = errorBanner(loc.stocktakeRefusal(context, code, R.string.stocktake_scan_cell_retry)))
                }
            }
        }
    }

    /**
     * A page reply is applied only while the cell still matches. Success records loadedCellCode
     * and ends refreshing, and failure clears both loading flags and shows a refusal banner.
     */
    private suspend fun loadPage(code: String, locationId: String, page: Int) {
        when (val r = repository.placements(locationId, PAGE, page)) {
            is WmsResult.PlacementsLoaded -> _uiState.update {
                if (it.flow.cell != code) it
                else it.withPage(r.items.map { p -> p.toRow() }, page, r.total).copy(loadedCellCode = code, isRefreshing = false)
            }
            else -> _uiState.update {
                if (it.flow.cell != code) it
                else it.copy(isLoading = false, isRefreshing = false, banner = errorBanner(r.stocktakeRefusal(context, code, R.string.stocktake_scan_cell_retry)))
            }
        }
    }

    /** Следующая страница строк ячейки. */
    fun loadMore() {
        // More rows load only when a cell and location id are known, nothing is loading, and rows
        // fall short of total. With total 120 and PAGE 50, pages 2 and 3 load, and then 120 ≥ 120
        // stops. isLoading is set before launching, so a second call returns early.
        val s = _uiState.value
        val code = s.flow.cell ?: return
        val location = s.locationId ?: return
        if (s.loading || s.flow.rows.size >= s.total) return
        _uiState.update { it.copy(isLoading = true) }
        viewModelScope.launch { loadPage(code, location, s.page + 1) }
    }

    fun loadMoreRows() = loadMore()

    /** Строка из списка (или из выбора владельца). */
    fun onOpenRow(row: StocktakeRow) {
        // Row taps are ignored while a write is in flight.
        if (_uiState.value.applying) return
        handle(openRow(_uiState.value.flow, row, context))
    }

    /** Количество со степпера. */
    fun setCount(quantity: Int) {
        // Negative values clamp to 0. Any edit clears pendingLeave, dropping a waiting leave
        // confirmation.
        _uiState.update { it.copy(flow = it.flow.copy(entered = quantity.coerceAtLeast(0), pendingLeave = null)) }
    }

    fun onQuantity(quantity: Int) = setCount(quantity)

    /** Закрыть счёт строки без записи. */
    fun closeItem() {
        _uiState.update { it.copy(flow = it.flow.copy(current = null, entered = null, pendingLeave = null), banner = null) }
    }

    /** Выйти из ячейки к скану следующей. */
    fun leaveCell() {
        // Every cell-bound field returns to its default, and the flag queue is reloaded so its
        // list is current.
        _uiState.update {
            it.copy(flow = StocktakeState(), locationId = null, loadedCellCode = null, total = 0, page = 1, isLoading = false,
                banner = null, foundCode = null, ownerChoice = emptyList(), statuses = emptyMap(), foundKeys = emptySet())
        }
        loadFlags()
    }

    /** «Другая ячейка»: та же, что выход из текущей. */
    fun reselectCell() = leaveCell()

    /** Записать введённый счёт строки: остаток станет ровно этим числом. */
    fun confirmCount() {
        // A count needs an open row, a cell and a location id. With nothing entered, the row's
        // onHand is written as is.
        val s = _uiState.value
        val row = s.flow.current ?: return
        val cell = s.flow.cell ?: return
        val location = s.locationId ?: return
        val quantity = s.flow.entered ?: row.onHand
        if (s.applying) return
        // When refuseBelowAllocated returns a message, nothing is sent: its banner shows and error
        // feedback plays.
        refuseBelowAllocated(quantity, row.allocated, context)?.let { msg ->
            _uiState.update { it.copy(banner = errorBanner(msg)) }
            _feedback.tryEmit(ScanOutcome.ERROR)
            return
        }
        // A row marked found is sent with the found flag and its owner from foundOwners.
        val key = rowKey(row)
        val found = key in s.foundKeys
        val request = stocktakeRequest(row.skuId, location, quantity, found, s.foundOwners[key])
        val label = stocktakeOpLabel(context, found, cell, row.variant, quantity)
        // applying is set before launching, so scans, row taps and a second confirm are held off
        // until the result lands.
        _uiState.update { it.copy(applying = true) }
        viewModelScope.launch {
            val r = dispatch(outbox, ReceiptOp(request), label, cell) { id -> repository.writeReceipt(request, id) }
            // WriteOk marks the row COUNTED with a banner built from the old onHand and the new
            // quantity, and a queued result marks it QUEUED. Anything else marks it FAILED,
            // translating an Error's server message when present and otherwise using the generic
            // write refusal. applying is reset in every branch.
            _uiState.update { st ->
                when {
                    r is WmsResult.WriteOk -> st.settled(key, quantity, RowStatus.COUNTED, appliedBanner(context, row.onHand, quantity))
                    r.isQueued() -> st.settled(key, quantity, RowStatus.QUEUED, queuedBanner(context, quantity))
                    else -> st.copy(
                        statuses = st.statuses + (key to RowStatus.FAILED),
                        banner = errorBanner(
                            (r as? WmsResult.Error)?.message?.let { translateServerRefusal(it, row.allocated, context) }
                                ?: r.stocktakeRefusal(context, context.getString(R.string.stocktake_write_failed), R.string.stocktake_write_retry),
                        ),
                    )
                }.copy(applying = false)
            }
            // Written and queued both count as applied for feedback.
            _feedback.tryEmit(if (r is WmsResult.WriteOk || r.isQueued()) ScanOutcome.APPLIED else ScanOutcome.ERROR)
        }
    }

    /** Записать счёт (кнопка подтверждения). */
    fun apply() = confirmCount()

    /** Из баннера «не найдено в ячейке»: найти товар по коду и считать его как найденный. */
    fun startFound(code: String) {
        // busy blocks repeat taps, and foundCode is cleared so the offer cannot be taken twice.
        if (_uiState.value.busy) return
        _uiState.update { it.copy(busy = true, foundCode = null) }
        viewModelScope.launch {
            // A resolved SKU opens as a found row for this code. Failure leaves the cell as it was
            // and shows a refusal.
            when (val r = repository.resolveSkuByBarcode(code)) {
                is WmsResult.SkuResolved -> {
                    _uiState.update { it.copy(busy = false) }
                    openFound(foundRow(r.sku, code), infoBanner(code))
                }
                else -> {
                    _uiState.update {
                        it.copy(busy = false, banner = errorBanner(r.stocktakeRefusal(context, context.getString(R.string.stocktake_sku_read_failed), R.string.stocktake_sku_retry)))
                    }
                    _feedback.tryEmit(ScanOutcome.ERROR)
                }
            }
        }
    }

    private companion object {
        /**
         * Rows are requested 50 per page.
         */
        const val PAGE = 50
    }
}
