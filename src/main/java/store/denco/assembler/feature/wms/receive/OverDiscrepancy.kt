/*
 * Serializable record of an id, an SKU id read from the sku_id key, and a kind string.
 */
package store.denco.assembler.feature.wms.receive

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OverDiscrepancy(
    val id: String,
    @SerialName("sku_id") val skuId: String,
    val kind: String,
)
