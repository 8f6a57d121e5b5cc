package store.denco.assembler.feature.picking.place

/** Visual tone of a row step badge. */
internal enum class StepTone { Normal, Ok, Bad }
