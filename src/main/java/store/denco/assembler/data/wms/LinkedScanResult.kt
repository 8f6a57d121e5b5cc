package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * リンクスキャンの結果。
 */
@Serializable
data class LinkedScanResult(
    val kind: String,
    val barcode: String,
    @SerialName("matched_via") val matchedVia: String,
    val applied: Boolean = false,
    @SerialName("already_received") val alreadyReceived: Boolean = false,
    val hint: String? = null,
    @SerialName("sku_id") val skuId: String? = null,
    @SerialName("expected_qty") val expectedQty: Int? = null,
    @SerialName("received_qty") val receivedQty: Int? = null,
    @SerialName("line_status") val lineStatus: String? = null,
    @SerialName("location_id") val locationId: String? = null,
    @SerialName("handling_unit_id") val handlingUnitId: String? = null,
    @SerialName("node_code") val nodeCode: String? = null,
    @SerialName("discrepancy_reason") val discrepancyReason: String? = null,
    val warning: String? = null,
    @SerialName("operation_id") val operationId: String? = null,
    val summary: String? = null,
)
