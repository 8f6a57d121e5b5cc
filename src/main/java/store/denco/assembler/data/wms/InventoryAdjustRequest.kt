/*
 * Kotlinx.serialization body for adjusting one SKU's stock by a quantity, giving a reason.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SkuId, quantity and reason have no default and must be given; the nullable fields default to
 * null.
 */
@Serializable
data class InventoryAdjustRequest(
    @SerialName("sku_id") val skuId: String,
    @SerialName("location_id") val locationId: String? = null,
    val quantity: Int,
    @SerialName("owner_company_id") val ownerCompanyId: Int? = null,
    val reason: AdjustReason,
    @SerialName("reason_note") val reasonNote: String? = null,
    @SerialName("handling_unit_id") val handlingUnitId: String? = null,
)
