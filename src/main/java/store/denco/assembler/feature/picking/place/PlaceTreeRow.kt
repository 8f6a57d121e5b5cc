/*
 * Models one row of the current tree level as either a child node or a product paired with the
 * node that lists it; currentLevelRows puts child nodes first.
 */
package store.denco.assembler.feature.picking.place

import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.data.net.dto.PlaceTreeProductDto

/** Current-level row model for the checkout tree. */
sealed interface PlaceTreeRow {
    data class ChildNode(val node: PlaceNodeDto) : PlaceTreeRow
    data class ProductRow(val node: PlaceNodeDto, val product: PlaceTreeProductDto) : PlaceTreeRow
}
