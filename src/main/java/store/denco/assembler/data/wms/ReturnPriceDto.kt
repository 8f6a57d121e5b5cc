/*
 * Serializable return pricing: grades map string keys to string values, plus extra charges and the
 * "extras_billed" flag; absent fields decode as empty or false.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReturnPriceDto(
    val grades: Map<String, String> = emptyMap(),
    val extras: List<ReturnPriceExtraDto> = emptyList(),
    @SerialName("extras_billed") val extrasBilled: Boolean = false,
)
