package store.denco.assembler.feature.wms

/**
 * The outcome of a print the operator asked for: either [Sent] or [Failed].
 */
sealed interface PrintOutcome {
    /**
     * Both variants carry printer and size, so callers can read them without first checking which
     * variant they hold.
     */
    val printer: String
    val size: String

    data class Sent(
        override val printer: String,
        override val size: String,
        val labels: Int,
        val later: Boolean,
        val device: Boolean = false,
    ) : PrintOutcome

    data class Failed(
        override val printer: String,
        override val size: String,
        val message: String,
    ) : PrintOutcome
}
