/*
 * Serializable line with a required quantity, an optional barcode, and an optional SKU id stored
 * under the JSON key sku_id.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FoundHereLine(
    @SerialName("sku_id") val skuId: String? = null,
    val barcode: String? = null,
    val qty: Int,
)
