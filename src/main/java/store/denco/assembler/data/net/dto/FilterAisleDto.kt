/*
 * Decodes one aisle entry with kotlinx.serialization; missing stops or units fields default to
 * zero.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FilterAisleDto(
    @SerialName("aisle_code") val aisleCode: String,
    val label: String,
    val stops: Int = 0,
    val units: Int = 0,
)
