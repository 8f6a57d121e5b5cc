/*
 * Fetches the balance summary and one page of balance transactions, returning each as a Result
 * whose failure carries a user-facing message. Both methods run their request through apiCall with
 * the same HTTP and transport handlers and differ only in the endpoint and the fallback text.
 */
package store.denco.assembler.data.balance

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import store.denco.assembler.R
import store.denco.assembler.data.net.HttpFailure
import store.denco.assembler.data.net.apiCall
import store.denco.assembler.data.net.api.BalanceApi
import store.denco.assembler.data.net.dto.BalanceInfoDto
import store.denco.assembler.data.net.dto.BalanceTransactionsDto

@Singleton
class BalanceRepository @Inject constructor(
    private val balanceApi: BalanceApi,
    @ApplicationContext private val context: Context,
) {
    /**
     * An HTTP failure uses the server's detail text when there is one, otherwise the generic
     * server error title.
     */
    suspend fun getBalance(): Result<BalanceInfoDto> = apiCall(
        onHttp = { f: HttpFailure ->
            Result.failure(Exception(f.detail() ?: context.getString(R.string.error_server_title)))
        },
        onTransport = { Result.failure(Exception(context.getString(R.string.repo_transport_generic))) },
    ) {
        val r = balanceApi.info()
        // A response that arrives but reports ok as false still becomes a failure, so callers get
        // success only when ok is true.
        if (!r.ok) return@apiCall Result.failure(Exception(context.getString(R.string.repo_balance_fetch_failed)))
        Result.success(r)
    }

    suspend fun getTransactions(page: Int): Result<BalanceTransactionsDto> = apiCall(
        onHttp = { f: HttpFailure ->
            Result.failure(Exception(f.detail() ?: context.getString(R.string.error_server_title)))
        },
        onTransport = { Result.failure(Exception(context.getString(R.string.repo_transport_generic))) },
    ) {
        val r = balanceApi.transactions(page)
        if (!r.ok) return@apiCall Result.failure(Exception(context.getString(R.string.repo_balance_transactions_failed)))
        Result.success(r)
    }
}
