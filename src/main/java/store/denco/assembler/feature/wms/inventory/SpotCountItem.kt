package store.denco.assembler.feature.wms.inventory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One spot-count entry; [qty] is required. */
@Serializable
data class SpotCountItem(
    @SerialName("line_id") val lineId: String? = null,
    @SerialName("sku_id") val skuId: String? = null,
    @SerialName("handling_unit_id") val huId: String? = null,
    val qty: Int,
)
