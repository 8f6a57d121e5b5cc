/*
 * Decodes one page of balance transactions plus paging totals with kotlinx.serialization; no field
 * has a default, so every key must be present, with per_page filling perPage.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BalanceTransactionsDto(
    val ok: Boolean,
    val transactions: List<BalanceTransactionDto>,
    val total: Int,
    val page: Int,
    @SerialName("per_page") val perPage: Int,
)
