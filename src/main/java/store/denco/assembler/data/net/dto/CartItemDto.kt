package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// 카트 아이템(LINE).
@Serializable
data class CartItemDto(
    @SerialName("line_id") val lineId: String = "",
    @SerialName("sku_id") val skuId: String = "",
    @SerialName("sku_code") val skuCode: String? = null,
    @SerialName("product_name") val productName: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    val qty: Int = 0,
    @SerialName("placed_by") val placedBy: Int? = null,         // 멤버 id
    @SerialName("placed_by_name") val placedByName: String? = null,
    @SerialName("placed_at") val placedAt: String? = null,
    @SerialName("from_place_code") val fromPlaceCode: String? = null,
)
