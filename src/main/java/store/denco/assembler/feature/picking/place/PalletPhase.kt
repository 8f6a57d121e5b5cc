/*
 * Lists seven pallet phases; their order sets each value's ordinal.
 */
package store.denco.assembler.feature.picking.place

enum class PalletPhase { Loading, Error, Done, Loose, Boxes, Maybe, Nothing }
