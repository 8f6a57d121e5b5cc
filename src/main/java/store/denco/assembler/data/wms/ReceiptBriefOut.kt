/*
 * Holds a serializable receipt summary, mapping snake_case keys to properties; fields absent from
 * input take their defaults.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReceiptBriefOut(
    val id: String,
    @SerialName("receipt_number") val receiptNumber: String,
    val status: String,
    @SerialName("owner_tenant_id") val ownerTenantId: String,
    @SerialName("owner_name") val ownerName: String? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("expected_date") val expectedDate: String? = null,
    val expectedQty: Int? = null,
    val receivedQty: Int = 0,
    val boxesTotal: Int? = null,
    val ownerCompanyId: Int? = null
)
