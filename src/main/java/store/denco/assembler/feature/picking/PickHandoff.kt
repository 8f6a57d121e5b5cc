package store.denco.assembler.feature.picking

/**
 * Итог передачи снятых с полки единиц.
 */
sealed interface PickHandoff {
    /** [units] передано. */
    data class Done(val units: Int) : PickHandoff

    /** [units] поставлено в очередь. */
    data class Queued(val units: Int) : PickHandoff

    /** Передача отклонена. */
    data object Refused : PickHandoff

    /** Передавать нечего. */
    data object Nothing : PickHandoff
}
