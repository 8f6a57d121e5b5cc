package store.denco.assembler.feature.picking

/** A jump offered from a notice to the stop at [index], shown by its [address]. */
data class PickJump(val index: Int, val address: String)
