package store.denco.assembler.feature.rozysk

/**
 * Both durations are in milliseconds, so UNDO_MS is five seconds.
 */
internal const val NOTHERE_LOCK_MS = 400L
internal const val UNDO_MS = 5_000L
