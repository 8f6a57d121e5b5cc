/*
 * Holds one stocktake line decoded by kotlinx.serialization, mapping snake_case JSON keys such as
 * sku_id and without_cz onto Kotlin properties.
 */
package store.denco.assembler.data.wms

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only skuId is required; any other missing key decodes to null, zero or false.
 */
@Serializable
data class StocktakeLineDto(
    @SerialName("sku_id") val skuId: String,
    @SerialName("sku_code") val skuCode: String? = null,
    val name: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    val barcode: String? = null,
    val expected: Int = 0,
    val counted: Int = 0,
    val marked: Boolean = false,
    @SerialName("without_cz") val withoutCz: Int = 0,
)
