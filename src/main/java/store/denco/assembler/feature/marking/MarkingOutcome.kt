package store.denco.assembler.feature.marking

/** How the marking session ended. */
sealed interface MarkingOutcome {
    /** The order needs no codes. */
    data object NoCodes : MarkingOutcome

    /** The push was accepted; [confirmed] tells whether it was confirmed. */
    data class Accepted(val confirmed: Boolean) : MarkingOutcome

    /** The push failed, for [reason]. */
    data class PushFailed(val reason: String) : MarkingOutcome
}
