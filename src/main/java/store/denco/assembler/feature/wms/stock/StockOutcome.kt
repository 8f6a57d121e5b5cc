package store.denco.assembler.feature.wms.stock

import store.denco.assembler.data.error.OperatorError

/**
 * The controller's verdict on one scan: ignored, refused, an accepted code with no commit yet,
 * or a ready commit.
 */
sealed interface StockOutcome {
    /** The scan was refused with [error]; the state is unchanged. */
    data class Refused(val error: OperatorError) : StockOutcome

    /** The scan was ignored; nothing changed. */
    data object Ignored : StockOutcome

    /** A SKU code registered with no commit yet; [code] is the registered SKU. */
    data class AcceptedSku(val code: String, val state: StockScanState) : StockOutcome

    /** A location bound with no commit yet. [retarget] flags a different location scanned over an open cell in SHELF mode; [code] is the bound location. */
    data class AcceptedLocation(val code: String, val state: StockScanState, val retarget: Boolean = false) : StockOutcome

    /** A unit code registered with no commit yet. [retarget] flags a different unit replacing one already set in the same mode. */
    data class AcceptedUnit(val code: String, val state: StockScanState, val retarget: Boolean = false) : StockOutcome

    /** The working fields form a full [commit]; [state] is the state after that commit. */
    data class CommitReady(
        val commit: StockCommit,
        val state: StockScanState,
        /** The same commit was produced again within the duplicate window. */
        val suspectedDuplicate: Boolean = false,
    ) : StockOutcome
}
