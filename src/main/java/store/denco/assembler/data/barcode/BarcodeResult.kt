/*
 * Outcome of a barcode lookup: the matched products, or a displayable error message.
 */
package store.denco.assembler.data.barcode

import store.denco.assembler.data.net.dto.BarcodeProductDto

sealed interface BarcodeResult {
    data class Success(val products: List<BarcodeProductDto>) : BarcodeResult
    data class Error(val message: String) : BarcodeResult
}
