/*
 * Outcome of loading balance data: either the summary with its transactions, or a single error
 * message.
 */
package store.denco.assembler.data.balance

import store.denco.assembler.data.net.dto.BalanceInfoDto
import store.denco.assembler.data.net.dto.BalanceTransactionDto

sealed interface BalanceResult {
    data class Success(
        val balance: BalanceInfoDto,
        val transactions: List<BalanceTransactionDto>,
    ) : BalanceResult

    data class Error(val message: String) : BalanceResult
}
