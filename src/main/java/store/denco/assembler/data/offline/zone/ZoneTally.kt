package store.denco.assembler.data.offline.zone

/**
 * Line counters: total, queued, done, and [decide] — the lines still awaiting a decision.
 */
data class ZoneTally(val total: Int, val queued: Int, val done: Int, val decide: Int)
