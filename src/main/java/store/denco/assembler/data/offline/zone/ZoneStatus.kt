package store.denco.assembler.data.offline.zone

/**
 * Queue-entry / offline-settle status values, as plain strings.
 *
 * Always reference these instead of retyping the string.
 */
object ZoneStatus {
    /** Line settled OK. */
    const val OK = "ok"

    /**
     * These four outcomes make up NEEDS_ACTION.
     */
    const val COLLEAGUE = "closed_by_other"
    const val CANCELLED = "order_cancelled"
    const val SHORT = "short_in_box"
    const val FAILED = "failed"

    /**
     * Not in NEEDS_ACTION, so a queued entry never needs the worker's answer.
     */
    const val QUEUED = "queued"

    /** The statuses that need the worker's answer. */
    val NEEDS_ACTION = setOf(COLLEAGUE, CANCELLED, SHORT, FAILED)
}
