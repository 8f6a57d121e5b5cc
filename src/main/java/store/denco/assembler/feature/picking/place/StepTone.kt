package store.denco.assembler.feature.picking.place

/** Visual tone of a row step badge. */
enum class StepTone { Normal, Ok, Bad }
