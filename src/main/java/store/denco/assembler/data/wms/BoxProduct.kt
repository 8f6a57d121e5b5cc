package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Один товар в коробке:
 * `{product_id, name, sku_code, barcodes:[...], planned:int, allocated:int}`.
 */
@Serializable
data class BoxProduct(
    @SerialName("product_id") val productId: String,
    val name: String = "",
    @SerialName("sku_code") val skuCode: String? = null,
    val barcodes: List<String> = emptyList(),
    val planned: Int = 0,
    val allocated: Int = 0,
)
