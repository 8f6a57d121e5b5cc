package store.denco.assembler.feature.wms.inventory

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** marking=true — товар с маркировкой. */
@Serializable
data class SpotSku(
    val id: String,
    @SerialName("sku_code") val skuCode: String? = null,
    val name: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    val marking: Boolean = false,
)
