package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Результат scan resolve.
 *
 * Wire: `{ kind, barcode, matched_via, applied?, hint?, … }`. Only
 * `kind` / `barcode` / `matched_via` are required; the remaining fields
 * fall back to their defaults when absent.
 */
@Serializable
data class HandlingUnitScanResult(
    val kind: String,
    val barcode: String,
    @SerialName("matched_via") val matchedVia: String,
    val applied: Boolean = false,
    val hint: String? = null,
    @SerialName("receipt_line_id") val receiptLineId: String? = null,
    @SerialName("sku_id") val skuId: String? = null,
    @SerialName("expected_qty") val expectedQty: Int? = null,
    @SerialName("received_qty") val receivedQty: Int? = null,
    @SerialName("line_status") val lineStatus: String? = null,
    @SerialName("location_id") val locationId: String? = null,
    @SerialName("handling_unit_id") val handlingUnitId: String? = null,
    @SerialName("node_code") val nodeCode: String? = null,
    @SerialName("discrepancy_reason") val discrepancyReason: String? = null,
    val warning: String? = null,
)
