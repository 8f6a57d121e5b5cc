/*
 * Holds two count pairs, boxesDone against boxes and took against need, compared by value.
 */
package store.denco.assembler.feature.picking.place

data class PalletProgress(val boxesDone: Int, val boxes: Int, val took: Int, val need: Int)
