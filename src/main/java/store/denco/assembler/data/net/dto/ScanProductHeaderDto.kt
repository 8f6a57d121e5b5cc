/*
 * Holds the header of a scanned product together with its barcode product entries.
 */
package store.denco.assembler.data.net.dto

import kotlinx.serialization.Serializable

/**
 * JSON keys match the property names. Missing fields decode as null, zero or empty.
 */
@Serializable
data class ScanProductHeaderDto(
    val name: String? = null,
    val image: String? = null,
    val totalOrders: Int = 0,
    val products: List<BarcodeProductDto> = emptyList(),
)
