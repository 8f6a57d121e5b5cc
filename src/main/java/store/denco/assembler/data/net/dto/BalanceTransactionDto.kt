/*
 * Models one balance transaction decoded by kotlinx.serialization, with SerialName mapping the
 * snake_case JSON keys.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails if any key is absent; created_at stays a plain
 * String and is not parsed into a date.
 */
@Serializable
data class BalanceTransactionDto(
    val id: Long,
    val type: Int,
    @SerialName("amount_kopecks") val amountKopecks: Long,
    @SerialName("amount_rub") val amountRub: Double,
    val description: String,
    @SerialName("created_at") val createdAt: String,
)
