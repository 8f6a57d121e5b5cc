/*
 * Models one warehouse receipt as it is exchanged as JSON through kotlinx.serialization, mapping
 * snake_case keys onto camelCase properties; dates and timestamps stay unparsed strings.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys without a default (id, warehouse_id, receipt_number, status, created_at, updated_at) must
 * be present when decoding, while any other absent key falls back to null, or to 0 for
 * received_qty.
 */
@Serializable
data class ReceiptOut(
    val id: String,
    @SerialName("warehouse_id") val warehouseId: String,
    @SerialName("owner_company_id") val ownerCompanyId: Int? = null,
    @SerialName("receipt_number") val receiptNumber: String,
    val status: String,
    @SerialName("supplier_name") val supplierName: String? = null,
    @SerialName("expected_date") val expectedDate: String? = null,
    val notes: String? = null,
    @SerialName("created_by") val createdBy: Int? = null,
    @SerialName("completed_at") val completedAt: String? = null,
    @SerialName("completed_by") val completedBy: Int? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String,
    @SerialName("expected_qty") val expectedQty: Int? = null,
    @SerialName("received_qty") val receivedQty: Int = 0,
    @SerialName("boxes_total") val boxesTotal: Int? = null,
    /** Имя владельца поставки; null, если не задано. */
    @SerialName("owner_name") val ownerName: String? = null,
)
