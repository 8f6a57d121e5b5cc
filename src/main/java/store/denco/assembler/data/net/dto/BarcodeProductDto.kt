/*
 * Decodes product data with kotlinx.serialization; every field has a default, so absent JSON keys
 * give 0 or null instead of a decoding error.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

@Serializable
data class BarcodeProductDto(
    val productId: Int = 0,
    val productName: String? = null,
    val dencoArticle: String? = null,
    val thumbUrl: String? = null,
    val ordersCount: Int = 0,
)
