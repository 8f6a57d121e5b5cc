/*
 * Drives the warehouse stock screen, where the user picks a client and a placement mode, then
 * scans units, SKUs and locations and enters quantities. All screen data lives in one
 * MutableStateFlow of UiState. Most changes go through update, which recomputes the Step with
 * stepFor and passes the result to persist. Scanned and typed codes both enter handleCode. SKU and
 * location lookups are cached per barcode. Search is handed to StockSearchFlow, which writes the
 * same state and calls resume to feed a chosen code back in. Error sounds go out on a separate
 * shared flow.
 */
package store.denco.assembler.feature.wms

import android.content.Context

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

import store.denco.assembler.R
import store.denco.assembler.data.auth.JwtRole
import store.denco.assembler.data.offline.StockOperation
import store.denco.assembler.data.offline.StockShiftLog
import store.denco.assembler.data.offline.forUser
import store.denco.assembler.data.outbox.Outbox
import store.denco.assembler.data.scan.ScanOrigin
import store.denco.assembler.data.scan.ScanOutcome
import store.denco.assembler.data.store.LastSessionStore
import store.denco.assembler.data.store.SecureStore
import store.denco.assembler.data.store.accessToken
import store.denco.assembler.data.wms.ClientOut
import store.denco.assembler.data.wms.HandlingUnitOut
import store.denco.assembler.data.wms.InventoryItemOut
import store.denco.assembler.data.wms.InventorySearchResult
import store.denco.assembler.data.wms.LocationOut
import store.denco.assembler.data.wms.SkuCells
import store.denco.assembler.data.wms.SkuOut
import store.denco.assembler.data.wms.StockView
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.feature.wms.stock.PlacementMode
import store.denco.assembler.feature.wms.stock.QuantityMode
import store.denco.assembler.feature.wms.stock.ScanNotice
import store.denco.assembler.feature.wms.stock.StockCommit
import store.denco.assembler.feature.wms.stock.StockScanState
import store.denco.assembler.feature.wms.stock.withQuantityMode

/**
 * Collaborators are internal so that code elsewhere in this module can reach them; only
 * secureStore is private and is read solely through userKey.
 */
@HiltViewModel
class WmsStockViewModel @Inject constructor(
    @param:ApplicationContext internal val context: Context,
    internal val repository: WmsRepository,
    internal val outbox: Outbox,
    internal val shiftLog: StockShiftLog,
    internal val lastSession: LastSessionStore,
    private val secureStore: SecureStore,
    internal val savedState: SavedStateHandle,
) : ViewModel() {

    /**
     * The current stage of the screen. update either takes a Step explicitly or derives one from
     * the new state with stepFor.
     */
    enum class Step {
        PickClient, PickMode, ScanUnit, ScanSku, SearchSku, ScanLocation, Quantity, Done
    }

    /** Состояние экрана остатков. */
    data class UiState(
        val step: Step = Step.PickClient,
        val modePicker: Boolean = false,
        val scan: StockScanState = StockScanState(),
        val loading: Boolean = false,
        val sku: SkuOut? = null,
        val stock: StockView? = null,
        /** Остаток выбранного SKU в этой ячейке. */
        val cellStock: StockView? = null,
        /** Остатки выбранного SKU по ячейкам. */
        val skuCells: SkuCells? = null,
        val stockWarehouseScoped: Boolean = false,
        val location: LocationOut? = null,
        val clients: List<ClientOut> = emptyList(),
        val ownerCompanyId: Int? = null,
        /** Название клиента для шапки; без названия — запасная подпись с id. */
        val ownerLabel: String? = null,
        val clientsDenied: Boolean = false,
        val clientsError: String? = null,
        val clientsDegraded: String? = null,
        val unit: HandlingUnitOut? = null,
        val placingUnit: Boolean = false,
        val unitPositions: Int = 0,
        val unitQuantity: Int = 0,
        val receipt: InventoryItemOut? = null,
        val queued: Boolean = false,
        val movedUnit: StockCommit.MoveUnit? = null,
        val duplicateHint: String? = null,
        /** Штрихкод, ожидающий привязки к найденной позиции. */
        val pendingBarcode: String? = null,
        val searchQuery: String = "",
        val searchResults: List<InventorySearchResult> = emptyList(),
        val searchError: String? = null,
        val bindDenied: Boolean = false,
        val bindTarget: InventorySearchResult? = null,
        /** Не-null — диалог отмены открыт. */
        val undoTarget: StockOperation? = null,
        val undoReason: String = "",
        /** Предложение вернуть прежнего владельца. */
        val resumeOwner: LastSessionStore.SavedOwner? = null,
        val error: String? = null,
        val errorHint: String? = null,
        val outcome: ScanNotice? = null,
        /** Содержимое целевой ячейки. */
        val contents: TargetContents? = null,
    )

    /**
     * A pending delayed transition. changeOwner, openModePicker, openSearch and backToScan cancel
     * it before changing state, so a late automatic step cannot override the user's choice.
     */
    internal var advanceJob: Job? = null

    /** Операции смены текущего пользователя. */
    val shift: StateFlow<List<StockOperation>> =
        shiftLog.items
            .map { it.forUser(userKey()) }
            .stateIn(viewModelScope, SharingStarted.Eagerly, shiftLog.items.value.forUser(userKey()))

    /** Журнал смены не удалось прочитать. */
    val shiftUnreadable: Boolean get() = shiftLog.unreadable

    /**
     * This is read from the stored access token on every call, so the shift filter and the module
     * memory use whichever token is current at that moment.
     */
    internal fun userKey(): String? = JwtRole.userKey(secureStore.accessToken)

    /**
     * The screen starts from restored() rather than from UiState defaults, so values written by
     * persist can reappear.
     */
    internal val _uiState = MutableStateFlow<UiState>(restored())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * The buffer of 8 lets tryEmit succeed while collectors lag by fewer than 8 signals. Past
     * that, tryEmit returns false and the signal is lost. With no collector at all, emissions are
     * simply dropped.
     */
    internal val _feedback = MutableSharedFlow<ScanOutcome>(extraBufferCapacity = 8)
    val feedback: SharedFlow<ScanOutcome> = _feedback.asSharedFlow()

    /**
     * This map is keyed by the raw barcode and lives as long as the ViewModel. It is filled by
     * resolveSku and by the search flow's callback.
     */
    private val skuCache = mutableMapOf<String, SkuOut>()

    private val locationCache = mutableMapOf<String, LocationOut>()

    /**
     * The search flow shares _uiState and viewModelScope with this class. Its callback caches a
     * picked SKU under the code, so a later resolveSku for that code returns it without a
     * repository call.
     */
    private val search = StockSearchFlow(
        context,
        _uiState,
        repository,
        viewModelScope,
        { code, sku -> skuCache[code] = sku },
        ::resume,
    )

    /**
     * The init block comes after every property it touches (_uiState, search, the caches). Kotlin
     * runs initializers in declaration order, so moving it higher would expose uninitialized
     * fields.
     */
    init {
        lastSession.rememberModule(userKey(), "wms_stock")
        retryClients()
        restoreHeldUnit()
    }

    /** Загрузить клиентов склада. Вызывается при входе и по ретраю на экране выбора. */
    fun retryClients() {
        loadClients()
    }

    /** Выбор владельца из списка клиентов. */
    fun selectOwner(companyId: Int) {
        // A companyId of 42 that is missing from the loaded clients gets the formatted fallback
        // string with 42 in it instead of a name.
        val label = _uiState.value.clients.firstOrNull { it.companyId == companyId }?.name
            ?: context.getString(R.string.wms_container_owner_fallback, companyId)
        pickOwner(companyId, label)
    }

    /** Принять предложение вернуть прежнего владельца. */
    fun acceptResumeOwner() {
        // This does nothing when no resume offer is showing.
        val owner = _uiState.value.resumeOwner ?: return
        pickOwner(owner.companyId, owner.label)
    }

    /** Отклонить предложение вернуть прежнего владельца. */
    fun dismissResumeOwner() = update { it.copy(resumeOwner = null) }

    /** Сменить владельца; отложенный переход отменяется. */
    fun changeOwner() {
        // The job is cancelled first so a queued transition cannot run against the new owner.
        advanceJob?.cancel()
        update { it.afterOwnerChange() }
    }

    /** Ручной выбор режима размещения. */
    fun setPlacementMode(mode: PlacementMode) = update { it.afterMode(mode) }

    fun setQuantityMode(mode: QuantityMode) = update { it.copy(scan = it.scan.withQuantityMode(mode)) }

    /** Открыть пикер режима. */
    fun openModePicker() {
        advanceJob?.cancel()
        update { it.copy(modePicker = true) }
    }

    /** Закрыть пикер, не меняя режим. */
    fun closeModePicker() = update { it.copy(modePicker = false) }

    /** Количество меньше 1 игнорируется. */
    fun setQuantity(quantity: Int) {
        // Zero and negative values leave the state untouched. A valid value also switches the
        // quantity mode to TYPED.
        if (quantity < 1) return
        update { it.copy(scan = it.scan.copy(quantityMode = QuantityMode.TYPED, typedQuantity = quantity)) }
    }

    /** Код от аппаратного сканера. */
    fun onScan(code: String) = handleCode(code, ScanOrigin.Scan)

    /** Код, введённый вручную. */
    fun onManualCode(code: String) = handleCode(code, ScanOrigin.Manual)

    /** Штрихкод SKU от сканера — обрабатывается как любой скан. */
    fun onScanSku(barcode: String) = onScan(barcode)

    /** Штрихкод ячейки от сканера — тот же путь, что и любой скан. */
    fun onScanLocation(barcode: String) = onScan(barcode)

    /**
     * Going through update means the step is recomputed from placingUnit and the result is
     * persisted.
     */
    fun startPlacing() = update { it.copy(placingUnit = true, error = null, errorHint = null) }

    fun cancelPlacing() = update { it.copy(placingUnit = false, error = null, errorHint = null) }

    fun closeUnit() = closeHeldUnit()

    /** Подгрузить распределение SKU по ячейкам. */
    fun loadSkuCells(skuId: String) = fetchSkuCells(skuId)

    /** Отправить введённое количество. */
    fun submit() = submitTyped()

    /**
     * The reason defaults to empty, so the dialog can be opened without one.
     */
    fun askUndo(reason: String = "") = openUndo(reason)

    fun dismissUndo() = update { it.copy(undoTarget = null) }

    fun confirmUndo(reason: String) = runUndo(reason)

    fun openSearch() {
        advanceJob?.cancel()
        // The step is forced to SearchSku instead of being derived by stepFor. Stale bind and
        // error flags are cleared.
        update(Step.SearchSku) { it.copy(searchError = null, bindDenied = false, error = null) }
    }

    fun backToScan() {
        advanceJob?.cancel()
        update { it.afterBackToScan() }
    }

    fun reset() = backToScan()

    fun setSearchQuery(query: String) = search.setQuery(query)

    fun searchSku() = search.run()

    fun pickSearchResult(item: InventorySearchResult) {
        // Пока ждёт штрихкод, привязка требует явного подтверждения в диалоге.
        if (_uiState.value.pendingBarcode == null) {
            // Without a pending barcode there is nothing to bind, so the pick goes straight to the
            // search flow.
            search.pick(item)
            return
        }

        // This writes _uiState directly, bypassing update, so the step is not recomputed and the
        // change is not persisted.
        _uiState.update { it.copy(searchError = null, bindTarget = item) }
    }

    fun dismissBind() = _uiState.update { it.copy(bindTarget = null) }

    /** Подтверждение привязки в диалоге. */
    fun confirmBind() {
        // The target is captured before it is cleared, because search.pick needs it after the
        // dialog closes.
        val choice = _uiState.value.bindTarget ?: return
        _uiState.update { it.copy(bindTarget = null) }
        search.pick(choice)
    }

    /** Сбросить поиск и заново обработать код как ручной ввод. */
    private fun resume(code: String) {
        // Like the other direct writes, this skips stepFor and persist. It drops the loading flag
        // and all search data before the code is reprocessed.
        _uiState.update {
            it.copy(
                loading = false,
                pendingBarcode = null,
                searchQuery = "",
                searchResults = emptyList(),
                searchError = null,
            )
        }
        // The code is always handled as Manual here, whatever its original origin was.
        handleCode(code, ScanOrigin.Manual)
    }

    fun clearError() = _uiState.update { it.copy(duplicateHint = null, error = null) }

    internal suspend fun resolveSku(code: String): WmsResult {
        // Only successful resolutions are cached, so a failed or unknown barcode reaches the
        // repository again on the next scan.
        skuCache[code]?.let { return WmsResult.SkuResolved(it) }
        val result = repository.resolveSkuByBarcode(code)
        if (result is WmsResult.SkuResolved) skuCache[code] = result.sku
        return result
    }

    /**
     * This mirrors resolveSku: cache first, then the repository, storing only a LocationResolved.
     */
    internal suspend fun resolveLocation(code: String): WmsResult {
        locationCache[code]?.let { return WmsResult.LocationResolved(it) }
        val result = repository.resolveLocationByBarcode(code)
        if (result is WmsResult.LocationResolved) locationCache[code] = result.location
        return result
    }

    /**
     * This sets loading and clears error but keeps errorHint. refuse is one of the paths that
     * resets loading.
     */
    internal fun busy() = _uiState.update { it.copy(loading = true, error = null) }

    /** Сообщить об ошибке сигналом и текстом. */
    internal fun refuse(message: String, hint: String? = null) {
        // The tryEmit result is ignored. If the feedback buffer is full, the sound is skipped but
        // the message still shows.
        _feedback.tryEmit(ScanOutcome.ERROR)
        _uiState.update { it.copy(loading = false, error = message, errorHint = hint) }
    }

    /** Изменить состояние, пересчитать шаг и сохранить результат. */
    internal fun update(
        step: Step? = null,
        transform: (UiState) -> UiState,
    ) {
        // MutableStateFlow.update may call this lambda more than once when writes race, so
        // transform and persist can run repeatedly for one call.
        _uiState.update {
            val next = transform(it)
            // An explicit step wins over the derived one. persist receives the final state, step
            // included.
            next.copy(step = step ?: next.stepFor()).also { state -> persist(state) }
        }
    }

    companion object {
        /** Задержка перед автоматическим переходом. */
        const val ADVANCE_DELAY_MS = 900L
    }
}
