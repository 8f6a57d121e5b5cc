package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A receipt line: a SKU's expected and received qty on a receipt. */
@Serializable
data class ReceiptLineOut(
    val id: String,
    @SerialName("receipt_id") val receiptId: String,
    @SerialName("sku_id") val skuId: String = "",
    @SerialName("expected_qty") val expectedQty: Int = 0,
    @SerialName("received_qty") val receivedQty: Int = 0,
    val status: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String,
)
