/*
 * Serializable barcode record whose id and is_primary fields stay null when absent from input.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BarcodeOut(
    val barcode: String,
    val id: String? = null,
    @SerialName("is_primary") val isPrimary: Boolean? = null,
)
