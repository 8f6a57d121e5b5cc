package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Строка короба: какой продукт и сколько штук положено в короб.
 */
@Serializable
data class BoxItem(
    @SerialName("product_id") val productId: String,
    val quantity: Int,
)
