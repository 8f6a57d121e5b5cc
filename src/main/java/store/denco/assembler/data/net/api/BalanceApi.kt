/*
 * Reads a balance summary and a paginated transaction log. Transactions sends page=1 when called
 * without an argument.
 */
package store.denco.assembler.data.net.api

import retrofit2.http.GET
import retrofit2.http.Query
import store.denco.assembler.data.net.dto.BalanceInfoDto
import store.denco.assembler.data.net.dto.BalanceTransactionsDto

interface BalanceApi {
    @GET("assembly/balance/info")
    suspend fun info(): BalanceInfoDto

    /** Paginated movement log. */
    @GET("assembly/balance/transactions")
    suspend fun transactions(@Query("page") page: Int = 1): BalanceTransactionsDto
}
