package store.denco.assembler.feature.scanhome

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.core.AppCoroutineExceptionHandler
import store.denco.assembler.data.auth.JwtRole
import store.denco.assembler.data.auth.ScScope
import store.denco.assembler.data.auth.ScWarehouse
import store.denco.assembler.data.net.dto.OrderDto
import store.denco.assembler.data.scan.ScanFeedResult
import store.denco.assembler.data.scan.ScanRepository
import store.denco.assembler.data.store.SecureStore
import store.denco.assembler.data.store.accessToken
import store.denco.assembler.data.store.selectedSc
import store.denco.assembler.data.store.selectedScDay

/**
 * Drives the scan-first home: resolve the scope, scan → load the queue, open an order,
 * and move through the orders.
 */
class ScanHomeViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val secureStore: SecureStore,
    private val scanRepository: ScanRepository,
    appExceptionHandler: AppCoroutineExceptionHandler,
) : ViewModel() {

    private val _uiState = MutableStateFlow<ScanHomeUiState>(ScanHomeUiState.Loading)
    val uiState: StateFlow<ScanHomeUiState> = _uiState.asStateFlow()

    // Where a failing scan coroutine lands: it surfaces as the retryable error state
    // instead of leaving the previous state on screen.
    private val crashHandler: CoroutineExceptionHandler = appExceptionHandler.handlerWith("scan") {
        // States without a warehouse list (Loading, NoScope) keep their current screen.
        val warehouses = currentWarehouses() ?: return@handlerWith
        _uiState.value = ScanHomeUiState.QueueError(
            warehouses, currentFilter(), currentBarcode(),
            context.getString(R.string.scanhome_error_generic),
        )
    }

    private var initialScanned = false

    init {
        resolveScope()
    }

    private fun resolveScope() {
        // The scope is read once from the stored token, at construction.
        val scope = JwtRole.warehouseScope(secureStore.accessToken, context)
        _uiState.value = when (scope) {
            is ScScope.None -> ScanHomeUiState.NoScope
            is ScScope.Authorized ->
                ScanHomeUiState.Idle(scope.warehouses, restoredFilter(scope.allIds))
        }
    }

    /** Restores today's persisted warehouse filter, if still valid for this role. */
    private fun restoredFilter(ids: List<Int>): Int? {
        val savedDay = secureStore.selectedScDay ?: return null
        // A saved filter only survives within the same day it was chosen.
        if (savedDay != todayEpochDay()) return null
        val saved = secureStore.selectedSc
        // A saved id that this role's scope no longer contains falls back to no filter.
        return if (saved != null && ids.contains(saved)) saved else null
    }

    /** Changing the filter persists it for today and returns to Idle. */
    fun setFilter(id: Int?) {
        secureStore.selectedSc = id
        // Clearing the filter also clears its day, so nothing is restored on the next start.
        secureStore.selectedScDay = if (id != null) todayEpochDay() else null
        // The choice is persisted even when the current state has no warehouses to go Idle with.
        val warehouses = currentWarehouses() ?: return
        _uiState.value = ScanHomeUiState.Idle(warehouses, id)
    }

    // Current state's header fields — the building blocks every transition copies through.
    private fun currentWarehouses(): List<ScWarehouse>? = when (val s = _uiState.value) {
        is ScanHomeUiState.Idle -> s.warehouses
        is ScanHomeUiState.LoadingQueue -> s.warehouses
        is ScanHomeUiState.Queue -> s.warehouses
        is ScanHomeUiState.Empty -> s.warehouses
        is ScanHomeUiState.QueueError -> s.warehouses
        else -> null
    }

    private fun currentFilter(): Int? = when (val s = _uiState.value) {
        is ScanHomeUiState.Idle -> s.filterScId
        is ScanHomeUiState.LoadingQueue -> s.filterScId
        is ScanHomeUiState.Queue -> s.filterScId
        is ScanHomeUiState.Empty -> s.filterScId
        is ScanHomeUiState.QueueError -> s.filterScId
        else -> null
    }

    private fun currentBarcode(): String = when (val s = _uiState.value) {
        is ScanHomeUiState.LoadingQueue -> s.barcode
        is ScanHomeUiState.Queue -> s.barcode
        is ScanHomeUiState.Empty -> s.barcode
        is ScanHomeUiState.QueueError -> s.barcode
        else -> ""
    }

    /** First code arriving into a fresh screen (auto-scan) — guarded so it fires once. */
    fun scanInitial(code: String) {
        if (initialScanned) return
        // The flag is set before the scan runs. A blank code or a missing warehouse list still
        // uses up the one auto-scan.
        initialScanned = true
        onScan(code)
    }

    /** A scan: remember the barcode and load its queue. */
    fun onScan(barcode: String) {
        val warehouses = currentWarehouses() ?: return
        val filter = currentFilter()
        val code = barcode.trim()
        // A code that is blank after trimming leaves the state unchanged.
        if (code.isEmpty()) return
        // Entering LoadingQueue before launching lets applyFeed compare barcodes and skip stale
        // results.
        _uiState.value = ScanHomeUiState.LoadingQueue(warehouses, filter, code)
        viewModelScope.launch(crashHandler) {
            when (val result = scanRepository.ordersByBarcode(code, filter)) {
                is ScanFeedResult.Success -> applyFeed(warehouses, filter, code, result)
                is ScanFeedResult.Error ->
                    if ((_uiState.value as? ScanHomeUiState.LoadingQueue)?.barcode == code) {
                        _uiState.value = ScanHomeUiState.QueueError(warehouses, filter, code, result.message)
                    }
            }
        }
    }

    private fun applyFeed(
        warehouses: List<ScWarehouse>,
        filter: Int?,
        barcode: String,
        result: ScanFeedResult.Success,
    ) {
        // A newer scan started while this one loaded — drop the result.
        val still = _uiState.value
        // A result is applied only while the state is still LoadingQueue for this barcode. From
        // any other state it is dropped.
        if (still !is ScanHomeUiState.LoadingQueue || still.barcode != barcode) return
        val feed = result.feed
        _uiState.value = if (feed.orders.isEmpty()) {
            ScanHomeUiState.Empty(warehouses, filter, barcode, feed.product.name)
        } else {
            ScanHomeUiState.Queue(
                warehouses = warehouses,
                filterScId = filter,
                barcode = barcode,
                header = feed.product,
                orders = feed.orders,
                activeOrderId = feed.orders.first().databaseId,
            )
        }
    }

    /** Opens an order from the list: shown in place, no navigation. */
    fun openOrder(orderId: Int) {
        val queue = _uiState.value as? ScanHomeUiState.Queue ?: return
        // The id is not checked against the queue's orders.
        _uiState.value = queue.copy(activeOrderId = orderId)
    }

    /** Back to the list from an open order (the queue and remembered barcode are preserved). */
    fun backToList() {
        val queue = _uiState.value as? ScanHomeUiState.Queue ?: return
        _uiState.value = if (queue.orders.isEmpty()) {
            ScanHomeUiState.Empty(queue.warehouses, queue.filterScId, queue.barcode, queue.header.name)
        } else {
            queue.copy(activeOrderId = null)
        }
    }

    /** Drops the active order locally and moves on to the next not-yet-busy one. */
    fun finishCurrent() {
        val queue = _uiState.value as? ScanHomeUiState.Queue ?: return
        // With no active order, nothing is removed, and the first free order becomes active.
        val remaining = queue.orders.filter { it.databaseId != queue.activeOrderId }
        _uiState.value = if (remaining.isEmpty()) {
            ScanHomeUiState.Empty(queue.warehouses, queue.filterScId, queue.barcode, queue.header.name)
        } else {
            queue.copy(orders = remaining, activeOrderId = nextActiveId(remaining, queue.busyOwners.keys))
        }
    }

    /**
     * The open order is locked by [ownerLogin]: remember it and advance to the
     * next not-yet-busy order. When no free order remains, fall back to the list.
     */
    fun markBusyAndAdvance(ownerLogin: String?) {
        val queue = _uiState.value as? ScanHomeUiState.Queue ?: return
        val current = queue.activeOrderId ?: return
        // An order counts as busy even when ownerLogin is null, because only the map keys are
        // checked.
        val busy = queue.busyOwners + (current to ownerLogin)
        _uiState.value = queue.copy(
            busyOwners = busy,
            activeOrderId = nextActiveId(queue.orders, busy.keys),
        )
    }

    /** Back to Idle for a fresh scan. */
    fun backToIdle() {
        val warehouses = currentWarehouses() ?: return
        _uiState.value = ScanHomeUiState.Idle(warehouses, currentFilter())
    }

    /** First not-yet-busy order id, or null when every order in the queue is busy. */
    private fun nextActiveId(orders: List<OrderDto>, busy: Set<Int>): Int? =
        orders.firstOrNull { it.databaseId !in busy }?.databaseId

    /**
     * Whole UTC days since the epoch, e.g. 172_800_000 ms gives day 2. The day rolls over at UTC
     * midnight, not at local midnight.
     */
    private fun todayEpochDay(): Long = System.currentTimeMillis() / 86_400_000L
}
