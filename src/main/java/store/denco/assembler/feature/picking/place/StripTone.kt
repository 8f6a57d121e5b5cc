package store.denco.assembler.feature.picking.place

/** The state of the strip -- which states the bottom panel displays. */
enum class StripTone { Take, Ok, Err, Idle }
