package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A SKU found by barcode (GET skus/by-barcode/{barcode}); only id, sku_code and name are required.
 */
@Serializable
data class SkuOut(
    val id: String,
    @SerialName("sku_code") val skuCode: String,
    val name: String,
    @SerialName("base_article") val baseArticle: String? = null,
    @SerialName("variant_token") val variantToken: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    val barcodes: List<BarcodeOut> = emptyList(),
)
