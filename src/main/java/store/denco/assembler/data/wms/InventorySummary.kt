/*
 * Holds one SKU's stock summary as decoded from JSON, with its totals, a location count and
 * optional category, variant and owner details.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Snake_case JSON keys map to fields through SerialName. The nullable fields and locationsTop have
 * defaults, so their keys may be left out, but a missing SKU field, total, atp or locationsCount
 * makes decoding fail.
 */
@Serializable
data class InventorySummary(
    @SerialName("sku_id") val skuId: String,
    @SerialName("sku_code") val skuCode: String,
    @SerialName("sku_name") val skuName: String,
    val category: String? = null,
    @SerialName("min_stock_level") val minStockLevel: Int? = null,
    @SerialName("total_on_hand") val totalOnHand: Int,
    @SerialName("total_allocated") val totalAllocated: Int,
    val atp: Int,
    @SerialName("locations_count") val locationsCount: Int,
    @SerialName("locations_top") val locationsTop: List<String> = emptyList(),
    @SerialName("base_article") val baseArticle: String? = null,
    @SerialName("variant_token") val variantToken: String? = null,
    @SerialName("owner_tenant_id") val ownerTenantId: String? = null,
    @SerialName("owner_name") val ownerName: String? = null,
    @SerialName("owner_type") val ownerType: String? = null,
)
