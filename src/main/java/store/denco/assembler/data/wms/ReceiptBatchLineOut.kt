/*
 * Describes one receipt batch line as JSON data, with each snake_case key mapped to a Kotlin
 * property.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only skip_reason may be missing when decoding, and it then becomes null; every other key is
 * required. received_at stays a plain string and is never parsed as a date.
 */
@Serializable
data class ReceiptBatchLineOut(
    @SerialName("transaction_id") val transactionId: String,
    @SerialName("sku_id") val skuId: String,
    @SerialName("sku_code") val skuCode: String,
    @SerialName("product_name") val productName: String,
    @SerialName("location_id") val locationId: String,
    @SerialName("location_code") val locationCode: String,
    val quantity: Int,
    @SerialName("received_at") val receivedAt: String,
    @SerialName("can_remove_qty") val canRemoveQty: Int,
    @SerialName("skip_qty") val skipQty: Int,
    @SerialName("skip_reason") val skipReason: String? = null,
)
