package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * WMSアプリ用在庫スキーマ
 */
@Serializable
data class InventoryItemOut(
    val id: String,
    @SerialName("sku_id") val skuId: String,
    @SerialName("location_id") val locationId: String,
    @SerialName("lot_id") val lotId: String? = null,
    @SerialName("qty_on_hand") val qtyOnHand: Int,
    @SerialName("qty_allocated") val qtyAllocated: Int,
    @SerialName("qty_available") val qtyAvailable: Int? = null,
    @SerialName("last_counted_at") val lastCountedAt: String? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String,
    @SerialName("owner_tenant_id") val ownerTenantId: String? = null,
    @SerialName("owner_name") val ownerName: String? = null,
    @SerialName("owner_type") val ownerType: String? = null,
    @SerialName("last_transaction_id") val lastTransactionId: String? = null
)
