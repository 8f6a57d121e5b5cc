/*
 * Holds screen state for listing receiving operations and undoing one of them. load asks the
 * repository for operations of a receipt and maps a loaded, offline or other result into UiState,
 * exposed read-only through state. undo clears earlier messages, calls the repository, sets either
 * a notice or an undo error, and then reloads with the receipt id saved by the last load. So undo
 * reloads the right list only after load has run.
 */
package store.denco.assembler.feature.wms.receive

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
import store.denco.assembler.data.wms.ReceivingOperationRead
import store.denco.assembler.data.wms.WmsRepository
import store.denco.assembler.data.wms.WmsResult
import store.denco.assembler.data.wms.myReceivingOperations
import store.denco.assembler.data.wms.refusal
import store.denco.assembler.data.wms.undoReceivingOperation

/**
 * ViewModel для «Мои последние действия» + undo.
 */
class ReceiveActionsViewModel @Inject constructor(
    private val repository: WmsRepository,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    data class UiState(
        val loading: Boolean = false,
        val ops: List<ReceivingOperationRead> = emptyList(),
        val error: String? = null,
        val notice: String? = null,
        val undoError: String? = null,
    )

    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    /**
     * Saved by load so that undo can reload the same list. It stays null until load runs, and null
     * is passed to the repository unchanged.
     */
    private var receiptId: String? = null

    fun load(receiptId: String?) {
        this.receiptId = receiptId
        // The previous ops are kept while loading, so the list stays visible until the result
        // replaces it. Only error is cleared; notice and undoError survive a reload.
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            when (val r = repository.myReceivingOperations(receiptId)) {
                is WmsResult.OperationsLoaded ->
                    _state.update { it.copy(loading = false, ops = r.ops) }
                is WmsResult.Offline ->
                    _state.update { it.copy(loading = false, error = context.getString(R.string.rcv_offline_retry)) }
                else ->
                    _state.update { it.copy(loading = false, error = context.getString(R.string.rcv_actions_load_failed)) }
            }
        }
    }

    fun undo(operationId: String) {
        // Clears old messages first, so a stale notice or error never sits beside this attempt's
        // outcome.
        _state.update { it.copy(notice = null, undoError = null) }
        viewModelScope.launch {
            // Any result other than UndoDone or Offline counts as a refusal, and its text comes
            // from refusal(r, context).
            when (val r = repository.undoReceivingOperation(operationId)) {
                is WmsResult.UndoDone ->
                    _state.update { it.copy(notice = context.getString(R.string.rcv_undone, r.result.instruction)) }
                is WmsResult.Offline ->
                    _state.update { it.copy(undoError = context.getString(R.string.rcv_offline_not_undone)) }
                else ->
                    _state.update { it.copy(undoError = context.getString(R.string.rcv_cannot_undo, refusal(r, context))) }
            }
            // Reload the list after every undo attempt, whatever the outcome
            load(receiptId)
        }
    }
}
