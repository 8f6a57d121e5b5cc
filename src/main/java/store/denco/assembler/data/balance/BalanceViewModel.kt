/*
 * Drives the balance screen through a single StateFlow of BalanceUiState. load runs at creation
 * and on demand, fetching the balance and the first transactions page and merging whatever
 * succeeded into the previous state. loadMore appends later pages one at a time and refuses to
 * start while either loading or loadingMore is set.
 */
package store.denco.assembler.data.balance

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

@HiltViewModel
class BalanceViewModel @Inject constructor(
    private val balanceRepository: BalanceRepository,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    private val _uiState = MutableStateFlow(BalanceUiState())
    val uiState: StateFlow<BalanceUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        // A reload keeps the current list until page 1 arrives, which then replaces it instead of
        // being appended to stale pages.
        _uiState.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            // The two requests run one after the other, and each failure is kept as a Result
            // rather than thrown.
            val balanceResult = balanceRepository.getBalance()
            val transactionsResult = balanceRepository.getTransactions(1)

            _uiState.update { state ->
                val balance = balanceResult.getOrNull()
                val txPage = transactionsResult.getOrNull()
                // If both calls fail, the balance message is the one shown.
                val error = balanceResult.exceptionOrNull()?.message
                    ?: transactionsResult.exceptionOrNull()?.message

                // Total failure keeps all earlier data, using a localized server message when
                // neither exception carries one.
                if (balance == null && txPage == null) {
                    state.copy(
                        loading = false,
                        error = error ?: context.getString(
                            R.string.repo_server_error_full,
                            context.getString(R.string.error_server_title),
                            context.getString(R.string.error_server_action),
                        ),
                    )
                } else {
                    // Partial success keeps the old value for the part that failed: a new balance
                    // with failed transactions keeps the previous list and shows the transactions
                    // error, and error clears only when both succeed.
                    state.copy(
                        loading = false,
                        balance = balance ?: state.balance,
                        transactions = txPage?.transactions ?: state.transactions,
                        total = txPage?.total ?: state.total,
                        page = txPage?.page ?: state.page,
                        perPage = txPage?.perPage ?: state.perPage,
                        error = if (balance == null || txPage == null) error else null,
                    )
                }
            }
        }
    }

    fun loadMore() {
        val state = _uiState.value
        if (state.loading || state.loadingMore) return
        // There is nothing more to fetch once the list holds total items, for example 12 of 12.
        if (state.transactions.size >= state.total) return

        val nextPage = state.page + 1
        // page is advanced before the request, so the failure branch restores the value captured
        // in state.
        _uiState.update { it.copy(page = nextPage, loadingMore = true) }

        viewModelScope.launch {
            balanceRepository.getTransactions(nextPage)
                .onSuccess { result ->
                    _uiState.update {
                        // With 10 items from pages 1 and 2, a 2-item page 3 gives 12 items, while
                        // page, total and perPage take the server's values.
                        it.copy(
                            loadingMore = false,
                            transactions = it.transactions + result.transactions,
                            total = result.total,
                            page = result.page,
                            perPage = result.perPage,
                        )
                    }
                }
                .onFailure { e ->
                    // Roll back to the last page that was loaded successfully.
                    _uiState.update {
                        it.copy(
                            loadingMore = false,
                            error = e.message ?: it.error,
                            page = state.page,
                        )
                    }
                }
        }
    }

    private companion object {
        const val PAGE_SIZE = 5
    }
}
