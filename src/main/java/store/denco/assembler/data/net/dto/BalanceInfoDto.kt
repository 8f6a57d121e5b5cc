/*
 * Models a balance reply decoded by kotlinx.serialization, where SerialName maps the snake_case
 * JSON keys onto the amount fields.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BalanceInfoDto(
    val ok: Boolean,
    @SerialName("balance_kopecks") val balanceKopecks: Long,
    @SerialName("balance_rub") val balanceRub: Double,
)
