package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One line of a receipt box's composition; sku_code and qty are required.
 */
@Serializable
data class ReceiptBoxLineOut(
    @SerialName("sku_code") val skuCode: String,
    val name: String = "",
    val qty: Int,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("thumb_url") val thumbUrl: String? = null,
)
