/*
 * Holds the state for the SKU detail route. The barcode is read from the saved navigation
 * arguments when the view model is created. One coroutine resolves it to a SKU, then fetches stock
 * and cells in sequence, publishing each result through a single StateFlow. The route composable
 * collects that flow and switches between loading, error and detail views from it.
 */
package store.denco.assembler.feature.wms

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.core.asMessage
import store.denco.assembler.data.error.OperatorError
import store.denco.assembler.data.wms.SkuCells
import store.denco.assembler.data.wms.SkuOut
import store.denco.assembler.data.wms.StockView
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult

/**
 * Resolves the scanned barcode to a SKU, then loads its stock and cells.
 * A failed stock step leaves its field null so the screen renders
 * the partial data it has; a failed cells step carries its error text.
 */
@HiltViewModel
class SkuDetailRouteViewModel @Inject constructor(
    private val repository: WmsRepository,
    savedState: SavedStateHandle,
) : ViewModel() {

    data class UiState(
        val barcode: String = "",
        val loading: Boolean = true,
        val sku: SkuOut? = null,
        val stock: StockView? = null,
        val cells: SkuCells? = null,
        /** Set only when the barcode fails to resolve to a SKU. */
        val error: String? = null,
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    init {
        /**
         * A missing argument becomes an empty string, which is still sent to resolution.
         */
        val barcode = savedState.get<String>(ARG_BARCODE).orEmpty()
        _state.value = _state.value.copy(barcode = barcode)
        viewModelScope.launch { load(barcode) }
    }

    private suspend fun load(barcode: String) {
        when (val resolved = repository.resolveSkuByBarcode(barcode)) {
            is WmsResult.SkuResolved -> {
                val sku = resolved.sku
                // Loading is cleared as soon as the SKU resolves, so the detail screen appears
                // before stock and cells arrive and fills them in as each copy is published.
                _state.value = _state.value.copy(loading = false, sku = sku)
                when (val stock = repository.loadStock(sku.id, null)) {
                    is WmsResult.StockLoaded -> _state.value = _state.value.copy(stock = stock.stock)
                    else -> Unit
                }
                // Cells are requested only after the stock call has returned, and the result is
                // wrapped with the resolved SKU id.
                when (val cells = repository.skuCells(sku.id)) {
                    is WmsResult.SkuCellsLoaded ->
                        _state.value = _state.value.copy(cells = SkuCells(sku.id, cells.cells))
                    // Not found means the SKU has no cells; any other failure is shown in place of them.
                    is WmsResult.NotFound -> _state.value = _state.value.copy(cells = SkuCells(sku.id))
                    else -> _state.value = _state.value.copy(cells = SkuCells(sku.id, error = cells.asMessage(repository.context,
                        OperatorError(
                            repository.context.getString(R.string.wms_stock_cells_load_failed_title),
                            repository.context.getString(R.string.wms_stock_cells_load_failed_hint),
                        ),
                    )))
                }
            }
            is WmsResult.Error ->
                _state.value = _state.value.copy(loading = false, error = resolved.message)
            else -> _state.value = _state.value.copy(loading = false, error = null)
        }
    }

    companion object {
        /**
         * Key under which the scanned barcode is read from the navigation arguments.
         */
        const val ARG_BARCODE = "barcode"
    }
}
