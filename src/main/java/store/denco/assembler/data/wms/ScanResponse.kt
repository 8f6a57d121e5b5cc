package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Scan response. */
@Serializable
data class ScanResponse(
    @SerialName("receipt_line_id") val receiptLineId: String,
    @SerialName("sku_id") val skuId: String,
    val barcode: String,
    @SerialName("expected_qty") val expectedQty: Int,
    @SerialName("received_qty") val receivedQty: Int,
    @SerialName("line_status") val lineStatus: String,
    val warning: String? = null,
)
