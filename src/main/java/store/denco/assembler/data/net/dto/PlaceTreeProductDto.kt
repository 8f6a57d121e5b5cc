/*
 * Holds one product entry decoded by kotlinx.serialization, mapping snake_case JSON keys to Kotlin
 * properties and nesting a list of PlaceTreeOrderDto entries.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so missing JSON keys decode to empty strings, nulls, empty lists,
 * zero or false; hasBarcode is read separately, not derived from barcodes.
 */
@Serializable
data class PlaceTreeProductDto(
    @SerialName("sku_id") val skuId: String = "",
    @SerialName("owner_tenant_id") val ownerTenantId: String = "",
    @SerialName("sku_code") val skuCode: String = "",
    @SerialName("product_name") val productName: String = "",
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("variant_token") val variantToken: String? = null,
    @SerialName("barcodes") val barcodes: List<String> = emptyList(),
    @SerialName("has_barcode") val hasBarcode: Boolean = false,
    @SerialName("qty_on_hand") val qtyOnHand: Int = 0,
    @SerialName("qty_to_take") val qtyToTake: Int = 0,
    @SerialName("orders") val orders: List<PlaceTreeOrderDto> = emptyList(),
    @SerialName("other_boxes") val otherBoxes: Int = 0,
)
