package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The SKU a hunt task looks for. */
@Serializable
data class HuntSku(
    val id: String? = null,
    val name: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
)
