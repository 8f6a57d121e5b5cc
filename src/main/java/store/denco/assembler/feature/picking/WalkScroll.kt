package store.denco.assembler.feature.picking

/** A pending bay scroll request: either a target y to scroll to, or settled with
 * nothing to move. */
sealed interface WalkScroll {
    /** A live bay scroll to this y. */
    data class To(val scrollOffsetPx: Int) : WalkScroll

    /** Settled with nothing to move — clears any unconsumed request. */
    data object Settled : WalkScroll
}
