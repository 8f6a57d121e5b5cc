package store.denco.assembler.feature.picking.place

/**
 * The main dock slot's look per step.
 */
enum class DockKind { Main, Done, Outlined, Off }
