/*
 * Loads orders from the repository one page at a time and publishes them as a single state flow
 * for the screen. A change of product, status or sort cancels the request in flight, clears the
 * list, resets to page one and fetches again, while loadMore appends the next page. Each request
 * takes its parameters from a snapshot of the state read at the start of fetchPage, so the state
 * must be updated before fetchPage is called. The loading flag acts as a guard, so only one page
 * request runs at a time.
 */
package store.denco.assembler.feature.orders

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import store.denco.assembler.R
import store.denco.assembler.core.AppCoroutineExceptionHandler
import store.denco.assembler.data.orders.OrdersRepository
import store.denco.assembler.data.orders.OrdersResult

@HiltViewModel
class OrdersViewModel @Inject constructor(
    private val ordersRepository: OrdersRepository,
    appExceptionHandler: AppCoroutineExceptionHandler,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * Product filter set by load and reused by every later page, status and sort request until the
     * next load.
     */
    private var currentProductId: Int? = null

    /** The page request in flight; a new [load] replaces it, so its filter is not lost. */
    private var fetchJob: Job? = null

    private val _uiState = MutableStateFlow(OrdersUiState())
    val uiState: StateFlow<OrdersUiState> = _uiState.asStateFlow()

    /**
     * Each request is launched with this handler; its lambda clears loading and shows a generic
     * error, so a thrown exception does not leave the screen stuck loading.
     */
    private val crashHandler = appExceptionHandler.handlerWith("orders") { _: Throwable ->
        _uiState.update { it.copy(loading = false, error = context.getString(R.string.orders_generic_error)) }
    }

    private companion object {
        const val PAGE_SIZE = 50
    }

    init {
        load()
    }

    fun load(productId: Int? = null) {
        currentProductId = productId
        fetchJob?.cancel()
        // Loading is forced to false because the cancelled job never clears it, and fetchPage
        // returns early while it is true.
        _uiState.update { it.copy(orders = emptyList(), page = 1, isLastPage = false, loading = false) }
        fetchPage(reset = true)
    }

    fun loadMore() {
        val s = _uiState.value
        if (s.loading || s.isLastPage) return
        // The page is advanced before fetching because fetchPage reads it from the state; for
        // example, page 2 becomes 3 and page 3 is requested.
        _uiState.update { it.copy(page = s.page + 1) }
        fetchPage(reset = false)
    }

    fun onStatusChange(status: Int) {
        fetchJob?.cancel()
        _uiState.update { it.copy(status = status, orders = emptyList(), page = 1, isLastPage = false, loading = false) }
        fetchPage(reset = true)
    }

    fun onSortChange(orderBy: String, desc: Boolean) {
        fetchJob?.cancel()
        _uiState.update { it.copy(orderBy = orderBy, desc = desc, orders = emptyList(), page = 1, isLastPage = false, loading = false) }
        fetchPage(reset = true)
    }

    private fun fetchPage(reset: Boolean) {
        val s = _uiState.value
        if (s.loading) return
        _uiState.update { it.copy(loading = true, error = null) }
        // On error, a loadMore is undone: s already holds the advanced page, so page 3 goes back
        // to 2 and the next loadMore asks for 3 again.
        fetchJob = viewModelScope.launch(crashHandler) {
            when (val result = ordersRepository.getOrders(
                orderBy = s.orderBy,
                desc = s.desc,
                page = s.page,
                status = s.status,
                productId = currentProductId,
                pageSize = PAGE_SIZE,
            )) {
                is OrdersResult.Success -> {
                    // Если сервер вернул меньше страницы — больше нечего грузить
                    val isLast = result.orders.isEmpty() || result.rowsReceived < PAGE_SIZE
                    // With PAGE_SIZE 50, receiving 30 rows marks the last page. On reset the
                    // received page replaces the list, otherwise it is appended. A skipped count
                    // above zero becomes the error text; otherwise the error is cleared.
                    _uiState.update {
                        it.copy(
                            loading = false,
                            orders = if (reset) result.orders else it.orders + result.orders,
                            isLastPage = isLast,
                            error = result.skippedWithoutSellerId.takeIf { n -> n > 0 }
                                ?.let { n -> context.getString(R.string.orders_skipped_no_seller_id, n) },
                        )
                    }
                }
                is OrdersResult.Error ->
                    _uiState.update { it.copy(loading = false, error = result.message, page = if (reset) it.page else s.page - 1) }
            }
        }
    }
}
