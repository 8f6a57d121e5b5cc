/*
 * Display data for a SKU, built by identityOf, which falls back to the SKU code when the variant
 * or name is blank.
 */
package store.denco.assembler.feature.wms.stock

data class SkuIdentityData(
    val variant: String,
    val name: String,
    val article: String? = null,
    val scannedBarcode: String? = null,
    val imageUrl: String? = null,
    val place: String? = null,
    val quantity: Int? = null,
    val twins: Boolean = false,
)
