package store.denco.assembler.feature.picking

/** The shelf a recount signal is tied to: its location id and the code shown for it. */
data class FlagPlace(val locationId: String, val code: String)
