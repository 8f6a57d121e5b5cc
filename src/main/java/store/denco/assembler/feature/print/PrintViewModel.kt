/*
 * Turns print requests into screen state. loadOrder stores an order id, and print sends it with
 * the stored printer IP to the repository in the view model's scope. Each result then either
 * appends a PrintJob to the queue or sets an error message.
 */
package store.denco.assembler.feature.print

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import store.denco.assembler.R
import store.denco.assembler.data.print.PrintRepository
import store.denco.assembler.data.print.PrintResult
import store.denco.assembler.data.store.SecureStore
import store.denco.assembler.data.store.printerIp

class PrintViewModel @Inject constructor(
    private val printRepository: PrintRepository,
    private val secureStore: SecureStore,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * The printer IP in state is read only once, here; print reads the store again on each call
     * but never writes that value back.
     */
    private val _uiState = MutableStateFlow(PrintUiState(printerIp = secureStore.printerIp))
    val uiState: StateFlow<PrintUiState> = _uiState.asStateFlow()

    fun loadOrder(orderId: Long) {
        _uiState.update { it.copy(orderId = orderId) }
    }

    /**
     * The default comes from the state at call time, so print() after loadOrder(5) prints order 5;
     * with no order loaded the call does nothing.
     */
    fun print(orderId: Long? = _uiState.value.orderId) {
        if (orderId == null) return
        // Loading is set and any old error is cleared before the coroutine starts; every result
        // branch below sets loading back to false.
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            val ip = secureStore.printerIp
            when (val result = printRepository.getAndPrint(orderId, ip)) {
                is PrintResult.PrintSuccess -> {
                    val job = PrintJob(orderId, result.labels.size)
                    _uiState.update { s ->
                        s.copy(
                            loading = false,
                            lastResult = result,
                            printQueue = s.printQueue + job,
                            error = null
                        )
                    }
                }
                is PrintResult.PrintPdfReady -> {
                    // A PDF result counts as one label, whereas a print success counts its labels,
                    // so three labels give labelCount 3.
                    val job = PrintJob(orderId, 1)
                    _uiState.update { s ->
                        s.copy(
                            loading = false,
                            lastResult = result,
                            printQueue = s.printQueue + job,
                            error = null
                        )
                    }
                }
                is PrintResult.PrintBackendError -> _uiState.update {
                    // The error branches keep lastResult and the queue as they were.
                    it.copy(loading = false, error = result.message)
                }
                is PrintResult.PrintNetworkError -> _uiState.update {
                    it.copy(
                        loading = false,
                        error = context.getString(R.string.repo_transport_generic)
                    )
                }
                is PrintResult.PrintPrinterError -> _uiState.update {
                    it.copy(loading = false, error = result.message)
                }
            }
        }
    }

    fun clearQueue() {
        _uiState.update { it.copy(printQueue = emptyList()) }
    }
}
