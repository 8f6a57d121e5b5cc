/*
 * Outcomes of a print request: printed labels, one of three failure kinds, or a PDF for an order.
 */
package store.denco.assembler.data.print

sealed interface PrintResult {
    data class PrintSuccess(val labels: List<String>) : PrintResult
    data class PrintPrinterError(val message: String) : PrintResult
    data class PrintBackendError(val message: String) : PrintResult
    data class PrintNetworkError(val cause: String) : PrintResult
    data class PrintPdfReady(val pdfBytes: ByteArray, val orderId: Long) : PrintResult {
        /**
         * Equality and hash use only orderId, ignoring the bytes.
         */
        override fun equals(other: Any?): Boolean = other is PrintPdfReady && orderId == other.orderId
        override fun hashCode(): Int = orderId.hashCode()
    }
}
