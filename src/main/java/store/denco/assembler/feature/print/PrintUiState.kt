/*
 * Immutable print screen state that the view model replaces by copy; a null field means not set
 * yet.
 */
package store.denco.assembler.feature.print

import store.denco.assembler.data.print.PrintResult

data class PrintUiState(
    val loading: Boolean = false,
    val orderId: Long? = null,
    val printerIp: String? = null,
    val lastResult: PrintResult? = null,
    val printQueue: List<PrintJob> = emptyList(),
    val error: String? = null
)
