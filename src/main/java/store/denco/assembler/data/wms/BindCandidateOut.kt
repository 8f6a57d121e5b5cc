/*
 * Holds one candidate SKU decoded from JSON, mapping snake_case keys to camelCase properties.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BindCandidateOut(
    @SerialName("sku_id") val skuId: String,
    @SerialName("sku_code") val skuCode: String,
    @SerialName("article_head") val articleHead: String? = null,
    val name: String,
    val size: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("has_factory_code") val hasFactoryCode: Boolean = false,
)
