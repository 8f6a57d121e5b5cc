/*
 * Describes a serializable return-scan request: warehouse and scanned code are required, other
 * identifiers optional.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The optional identifiers default to null, so callers may omit them.
 */
@Serializable
data class ReturnScanRequest(
    @SerialName("warehouse_id") val warehouseId: String,
    val code: String,
    @SerialName("order_id") val orderId: String? = null,
    @SerialName("sku_id") val skuId: String? = null,
    @SerialName("seller_return_id") val sellerReturnId: Long? = null,
)
