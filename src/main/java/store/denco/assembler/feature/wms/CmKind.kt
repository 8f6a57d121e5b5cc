package store.denco.assembler.feature.wms

/**
 * The two leaf kinds are unit cards; an address is a structural list
 * (a cell → its HUs).
 */
enum class CmKind { Box, Pallet, Address }
