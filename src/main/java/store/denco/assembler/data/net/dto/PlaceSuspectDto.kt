package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ═══════════════════════════════════════════════════════════
// ► PlaceSuspect

@Serializable
data class PlaceSuspectDto(
    @SerialName("suspect_id") val suspectId: String = "",
    @SerialName("inventory_item_id") val inventoryItemId: String = "",
    @SerialName("handling_unit_id") val handlingUnitId: String? = null,
    @SerialName("handling_unit_code") val handlingUnitCode: String? = null,
    @SerialName("qty_on_hand") val qtyOnHand: Int = 0,
    val reason: String = "",
    @SerialName("image_url") val imageUrl: String? = null,
    val name: String = "",
    @SerialName("base_article") val baseArticle: String? = null,
    @SerialName("variant_token") val variantToken: String? = null,
    @SerialName("sku_code") val skuCode: String = "",
)
