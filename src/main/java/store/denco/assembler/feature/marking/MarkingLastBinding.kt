package store.denco.assembler.feature.marking

/** What a detach would undo. */
data class MarkingLastBinding(val crpt: String, val orderProductId: Int)
