package store.denco.assembler.feature.picking.place

/**
 * Уровень, к которому относится подозрительное наименование.
 */
enum class SuspectWhere { Pallet, Box, Cell }
