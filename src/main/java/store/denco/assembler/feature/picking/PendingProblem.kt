package store.denco.assembler.feature.picking

/** A partial reported on the stop at [rowIndex] that waits for a scan of the item as proof. */
data class PendingProblem(val rowIndex: Int, val problem: PickProblem, val found: Int)
