/*
 * UI state for the balance view, holding the summary, the loaded transactions, paging values and
 * separate flags for the first load and for loading more.
 */
package store.denco.assembler.data.balance

import store.denco.assembler.data.net.dto.BalanceInfoDto
import store.denco.assembler.data.net.dto.BalanceTransactionDto

data class BalanceUiState(
    val loading: Boolean = false,
    val balance: BalanceInfoDto? = null,
    val transactions: List<BalanceTransactionDto> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val perPage: Int = 0,
    val error: String? = null,
    val loadingMore: Boolean = false,
)
