/*
 * Holds one warehouse receipt, with its lines nested inside, as decoded from snake_case JSON by
 * kotlinx.serialization.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if id, warehouse_id, receipt_number, status, created_at or updated_at is absent;
 * other absent fields become null, and absent lines become an empty list. Dates stay as unparsed
 * strings.
 */
@Serializable
data class ReceiptDetailOut(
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
    val lines: List<ReceiptLineOut> = emptyList(),
)
