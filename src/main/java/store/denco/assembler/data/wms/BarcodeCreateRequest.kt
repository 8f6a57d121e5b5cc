/*
 * Serializable barcode payload whose primary flag maps to is_primary and defaults to false.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BarcodeCreateRequest(
    val barcode: String,
    @SerialName("is_primary") val isPrimary: Boolean = false,
)
