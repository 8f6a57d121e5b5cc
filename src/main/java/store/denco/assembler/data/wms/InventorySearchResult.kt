package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One row of an inventory search result.
 */
@Serializable
data class InventorySearchResult(
    @SerialName("sku_id") val skuId: String? = null,
    @SerialName("sku_code") val skuCode: String,
    @SerialName("sku_name") val skuName: String,
    @SerialName("base_article") val baseArticle: String? = null,
    @SerialName("variant_token") val variantToken: String? = null,
    val source: String,
    @SerialName("already_in_wms") val alreadyInWms: Boolean = false,
    @SerialName("total_on_hand") val totalOnHand: Int = 0,
    val atp: Int = 0,
    @SerialName("image_url") val imageUrl: String? = null,
    val barcodes: List<String> = emptyList(),
)
