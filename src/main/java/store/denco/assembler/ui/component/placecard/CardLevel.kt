package store.denco.assembler.ui.component.placecard

/** Card level. */
enum class CardLevel { Pallet, Box, Cell, Rack }
