package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Поля в JSON — snake_case.

@Serializable
data class ZoneItemDto(
    @SerialName("sku_id") val skuId: String = "",
    val barcode: String? = null,
    val qty: Int = 0,
    @SerialName("owner_tenant_id") val ownerTenantId: String? = null,
    @SerialName("sku_code") val skuCode: String? = null,
    @SerialName("product_name") val productName: String? = null,
    @SerialName("variant_token") val variantToken: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
)
