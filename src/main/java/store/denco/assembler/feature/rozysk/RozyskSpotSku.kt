package store.denco.assembler.feature.rozysk

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Одна SKU-позиция в СПОТе.
 */
@Serializable
data class RozyskSpotSku(
    @SerialName("sku_code") val skuCode: String? = null,
    @SerialName("product_name") val productName: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    val barcodes: List<String> = emptyList(),
    val size: String? = null,
    val color: String? = null,

    /** Сколько есть в наличии */
    @SerialName("qty_on_hand") val qtyOnHand: Int = 0,

    /** Сколько нужно */
    @SerialName("qty_needed") val qtyNeeded: Int = 0,

    val lines: List<RozyskSpotLine> = emptyList(),

    val units: List<RozyskUnit> = emptyList(),
)
