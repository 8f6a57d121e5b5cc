/*
 * Holds the barcode screen's state: lookup in progress, products offered for choice, and message.
 */
package store.denco.assembler.feature.barcode

import store.denco.assembler.data.net.dto.BarcodeProductDto

data class BarcodeUiState(
    val scanning: Boolean = false,
    val matches: List<BarcodeProductDto> = emptyList(),
    val error: String? = null,
)
