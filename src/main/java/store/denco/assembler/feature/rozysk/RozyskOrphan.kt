/*
 * Describes one order line as a kotlinx-serializable record read from snake_case JSON keys,
 * carrying its order, product details and trace history.
 */
package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes; an absent qty_needed
 * becomes 1 and an absent age_days becomes 0.
 */
@Serializable
data class RozyskOrphan(
    @SerialName("line_id") val lineId: String = "",
    @SerialName("order_id") val orderId: String = "",
    @SerialName("mp_order_number") val mpOrderNumber: String? = null,
    val marketplace: String? = null,
    @SerialName("age_days") val ageDays: Int = 0,
    @SerialName("sku_code") val skuCode: String? = null,
    @SerialName("product_name") val productName: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    val barcodes: List<String> = emptyList(),
    val size: String? = null,
    val color: String? = null,
    @SerialName("qty_needed") val qtyNeeded: Int = 1,
    val history: List<RozyskOrphanTrace> = emptyList(),
)
