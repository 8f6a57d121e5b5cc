/*
 * Holds a location code, hu code and SKU name read from snake_case JSON keys, and any key that is
 * absent leaves its field null.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HuntNearest(
    @SerialName("location_code") val locationCode: String? = null,
    @SerialName("hu_code") val huCode: String? = null,
    @SerialName("sku_name") val skuName: String? = null,
)
