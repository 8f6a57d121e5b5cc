/*
 * Holds one return candidate decoded with kotlinx.serialization, where @SerialName maps snake_case
 * JSON keys onto camelCase properties.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so an absent key decodes as null, and an absent qty decodes as 1.
 */
@Serializable
data class ReturnCandidateDto(
    @SerialName("seller_return_id") val sellerReturnId: Long? = null,
    val marketplace: String? = null,
    @SerialName("order_number") val orderNumber: String? = null,
    @SerialName("sku_id") val skuId: String? = null,
    @SerialName("sku_code") val skuCode: String? = null,
    @SerialName("product_name") val productName: String? = null,
    val qty: Int = 1,
    @SerialName("order_id") val orderId: String? = null,
)
