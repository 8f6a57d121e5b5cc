/*
 * Serializable scanned-card record; defaults let kotlinx decode JSON that omits gtin, serial or
 * order_link.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScanCrptCardDto(
    val gtin: String = "",
    val serial: String? = null,
    @SerialName("order_link") val orderLink: String = "not_tracked_in_wms",
)
