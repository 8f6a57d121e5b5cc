/*
 * Serializable receipt record with identifier, optional mode and closing time, and lines.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let absent JSON keys decode.
 */
@Serializable
data class KizState(
    @SerialName("receipt_id") val receiptId: String = "",
    val mode: String? = null,
    @SerialName("closed_at") val closedAt: String? = null,
    val foreign: Int = 0,
    val lines: List<KizLine> = emptyList(),
)
