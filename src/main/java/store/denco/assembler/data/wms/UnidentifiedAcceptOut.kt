/*
 * Serializable record of an outcome with SKU, receipt line, received quantity and operation id,
 * mapping snake_case JSON keys onto camelCase properties.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only unidentifiedId has a default (null), so decoding fails whenever any other key is absent.
 */
@Serializable
data class UnidentifiedAcceptOut(
    val outcome: String,
    @SerialName("unidentified_id") val unidentifiedId: String? = null,
    @SerialName("sku_id") val skuId: String,
    @SerialName("sku_name") val skuName: String,
    @SerialName("receipt_line_id") val receiptLineId: String,
    @SerialName("received_qty") val receivedQty: Int,
    @SerialName("operation_id") val operationId: String,
)
