package store.denco.assembler.feature.inspector

/** Уровень пасса. */
enum class PassLevel { Cell, Pallet, Box, Loose }
