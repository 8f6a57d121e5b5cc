/*
 * Serializable spot count request holding the counted items and a required client op id; the
 * allEmpty and seenExpected flags default to false when omitted.
 */
package store.denco.assembler.feature.wms.inventory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SpotCountRequest(
    val items: List<SpotCountItem>,
    @SerialName("all_empty") val allEmpty: Boolean = false,
    @SerialName("seen_expected") val seenExpected: Boolean = false,
    @SerialName("client_op_id") val clientOpId: String,
)
