/*
 * Carries one order line's SKU, product name and ordered, picked and missing quantities in JSON,
 * mapping snake_case keys to Kotlin properties.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property has a default, so a missing key decodes as an empty string or zero.
 */
@Serializable
data class ScanOrderLineDto(
    @SerialName("line_id") val lineId: String = "",
    @SerialName("sku_id") val skuId: String = "",
    @SerialName("sku_code") val skuCode: String = "",
    @SerialName("product_name") val productName: String = "",
    @SerialName("qty_ordered") val qtyOrdered: Int = 0,
    @SerialName("qty_picked") val qtyPicked: Int = 0,
    @SerialName("qty_missing") val qtyMissing: Int = 0,
)
