/*
 * Describes one line decoded from JSON with kotlinx.serialization, mapping the snake_case keys
 * onto camelCase properties.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only line_id is required. Any other key that is missing decodes to its default: null, zero, or
 * an empty status.
 */
@Serializable
data class KizLine(
    @SerialName("line_id") val lineId: String,
    val name: String? = null,
    val barcode: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    val need: Int = 0,
    val codes: Int = 0,
    @SerialName("to_apply") val toApply: Int = 0,
    val printed: Int = 0,
    val marked: Int = 0,
    @SerialName("marked_scan") val markedScan: Int = 0,
    val mode: String? = null,
    val status: String = "",
)
