package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Строка содержимого актуального Места/HU — актив на полке с картинкой и
 * штрихкодом. [handlingUnitId] — HU, где размещен актив (null — вне HU).
 * [demand] — null, если его нет.
 */
@Serializable
data class PlaceContentItemDto(
    @SerialName("inventory_item_id") val inventoryItemId: String = "",
    @SerialName("sku_id") val skuId: String = "",
    @SerialName("sku_code") val skuCode: String = "",
    @SerialName("product_name") val productName: String = "",
    val barcode: String? = null,
    @SerialName("base_article") val baseArticle: String? = null,
    @SerialName("variant_token") val variantToken: String? = null,
    val barcodes: List<String> = emptyList(),
    @SerialName("has_barcode") val hasBarcode: Boolean = false,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("qty_on_hand") val qtyOnHand: Int = 0,
    @SerialName("owner_tenant_id") val ownerTenantId: String = "",
    @SerialName("owner_name") val ownerName: String = "",
    @SerialName("location_code") val locationCode: String = "",
    @SerialName("handling_unit_id") val handlingUnitId: String? = null,
    @SerialName("handling_unit_code") val handlingUnitCode: String? = null,
    val demand: PlaceDemandDto? = null,
    @SerialName("qty_allocated") val qtyAllocated: Int = 0,
    @SerialName("handling_unit_type") val handlingUnitType: String? = null,
    @SerialName("handling_unit_parent_id") val handlingUnitParentId: String? = null,
    @SerialName("handling_unit_parent_code") val handlingUnitParentCode: String? = null,
)
