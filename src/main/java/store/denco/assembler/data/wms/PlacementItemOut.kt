package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 1 商品（1 SKU）の配置 1 件。 */
@Serializable
data class PlacementItemOut(
    @SerialName("inventory_item_id") val inventoryItemId: String = "",
    @SerialName("location_id") val locationId: String = "",
    @SerialName("location_code") val locationCode: String = "",
    @SerialName("sku_id") val skuId: String = "",
    @SerialName("sku_code") val skuCode: String = "",
    @SerialName("product_name") val productName: String = "",
    val barcode: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("lot_id") val lotId: String? = null,
    @SerialName("qty_on_hand") val qtyOnHand: Int = 0,
    @SerialName("qty_allocated") val qtyAllocated: Int = 0,
    @SerialName("qty_available") val qtyAvailable: Int = 0,
    @SerialName("owner_tenant_id") val ownerTenantId: String? = null,
    @SerialName("owner_name") val ownerName: String? = null,
    /** この在庫の直近の入荷（無ければ null）。 */
    @SerialName("last_receipt") val lastReceipt: LastReceiptOut? = null,
)
