package store.denco.assembler.feature.wms.stocktake

import store.denco.assembler.data.error.OperatorError

/**
 * Outcome of resolving one normalised input. Pure data.
 */
sealed interface StocktakeOutcome {

    /** Input joined to exactly one live row.
     * `state` is the resulting state. */
    data class OpenItem(val row: StocktakeRow, val state: StocktakeState) : StocktakeOutcome

    /** A bin/location code scanned while awaiting a cell — follow it; `state` is the resulting state. */
    data class Cell(val code: String, val state: StocktakeState) : StocktakeOutcome

    /** The scanned [code] was found; [notice] tells the operator about it. */
    data class Found(val code: String, val notice: StocktakeMessage) : StocktakeOutcome

    /** One live row per owner, several owners — the operator picks. */
    data class PickOwner(val rows: List<StocktakeRow>, val notice: StocktakeMessage) : StocktakeOutcome

    /** A refusal carrying the typed [error]. */
    data class Refused(val error: OperatorError) : StocktakeOutcome

    /** Entering/awaiting-a-cell with unconfirmed edits and the scan is not a known cell — ask before discarding. */
    data class LeaveConfirm(val code: String, val notice: StocktakeMessage, val state: StocktakeState)
        : StocktakeOutcome

    /** A [quantity] was counted; `state` is the resulting state. */
    data class Counted(val quantity: Int, val state: StocktakeState) : StocktakeOutcome

    /** The input changes nothing and is swallowed. */
    data object Ignored : StocktakeOutcome
}
