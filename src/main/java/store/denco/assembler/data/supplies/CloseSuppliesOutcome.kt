/*
 * Outcome of closing supplies: Success holds the server message, per-supply results, closed count
 * and the parsed supply ids, while Error holds only a display text.
 */
package store.denco.assembler.data.supplies

import store.denco.assembler.data.net.dto.SupplyCloseResultDto

/** Исход закрытия поставок. */
sealed interface CloseSuppliesOutcome {
    data class Success(
        val message: String,
        val results: List<SupplyCloseResultDto>,
        val closedCount: Int,
        val supplyIds: String?,
    ) : CloseSuppliesOutcome
    data class Error(val message: String) : CloseSuppliesOutcome
}
