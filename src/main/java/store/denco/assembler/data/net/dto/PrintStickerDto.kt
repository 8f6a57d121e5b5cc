/*
 * Serializable sticker record whose absent JSON fields default to 0, false and null; postingNumber
 * maps to posting_number.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PrintStickerDto(
    val index: Int = 0,
    val ready: Boolean = false,
    @SerialName("posting_number") val postingNumber: String? = null
)
