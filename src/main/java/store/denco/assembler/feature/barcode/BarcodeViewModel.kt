/*
 * Turns a scanned barcode into a single product id for the caller. onScan resets the state, marks
 * scanning and queries the repository on viewModelScope. One match goes straight to the callback.
 * Several are stored in matches until onProductSelected passes the chosen id. No match, or a
 * repository error, sets error. The UI observes uiState and calls clearError to drop the message.
 */
package store.denco.assembler.feature.barcode

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import store.denco.assembler.R
import store.denco.assembler.data.barcode.BarcodeRepository
import store.denco.assembler.data.barcode.BarcodeResult

@HiltViewModel
class BarcodeViewModel @Inject constructor(
    private val barcodeRepository: BarcodeRepository,
    @param:ApplicationContext private val context: Context,
) : ViewModel() {

    private val _uiState = MutableStateFlow(BarcodeUiState())
    val uiState: StateFlow<BarcodeUiState> = _uiState.asStateFlow()

    /**
     * Сканирование кода: поиск товаров по штрихкоду. Один товар — сразу
     * передаёт его ид; несколько — показывает выбор; ничего — сообщение.
     */
    fun onScan(code: String?, onProductResolved: (Int) -> Unit) {
        // A null or blank code returns without touching state, so the current list and message
        // stay on screen.
        if (code.isNullOrBlank()) return
        // The old list and message are cleared before the request, so they never show while a new
        // lookup runs.
        _uiState.update { it.copy(scanning = true, error = null, matches = emptyList()) }
        viewModelScope.launch {
            when (val result = barcodeRepository.getProducts(code)) {
                is BarcodeResult.Success -> {
                    val products = result.products
                    when {
                        products.size == 1 -> {
                            // With exactly one product, for example [p], scanning ends and
                            // callback(p.productId) fires with no choice shown.
                            _uiState.update { it.copy(scanning = false, matches = emptyList()) }
                            onProductResolved(products[0].productId)
                        }
                        // Two or more products are kept for the user to pick from. No callback
                        // fires here; onProductSelected does that later.
                        products.size > 1 ->
                            _uiState.update { it.copy(scanning = false, matches = products) }
                        else ->
                            _uiState.update {
                                // An empty result leaves matches empty, since the step at the
                                // start already cleared them, and shows the not-found text.
                                it.copy(
                                    scanning = false,
                                    error = context.getString(R.string.barcode_screen_not_found),
                                )
                            }
                    }
                }
                is BarcodeResult.Error ->
                    _uiState.update { it.copy(scanning = false, error = result.message) }
            }
        }
    }

    /** Выбор одного варианта из нескольких по ид. */
    fun onProductSelected(productId: Int, onProductResolved: (Int) -> Unit) {
        // Clearing matches closes the choice list; scanning and error are left unchanged.
        _uiState.update { it.copy(matches = emptyList()) }
        onProductResolved(productId)
    }

    /**
     * Only the message is reset; the matches and the scanning flag stay as they were.
     */
    fun clearError() = _uiState.update { it.copy(error = null) }
}
