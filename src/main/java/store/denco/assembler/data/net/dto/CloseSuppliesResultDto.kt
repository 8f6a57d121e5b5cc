/*
 * Decodes a result payload in which every field has a default, so missing keys yield false, empty
 * or zero.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps the snake_case keys barcodes_url and closed_count onto the camelCase properties.
 */
@Serializable
data class CloseSuppliesResultDto(
    val ok: Boolean = false,
    val message: String = "",
    val results: List<SupplyCloseResultDto> = emptyList(),
    @SerialName("barcodes_url") val barcodesUrl: String = "",
    @SerialName("closed_count") val closedCount: Int = 0,
)
