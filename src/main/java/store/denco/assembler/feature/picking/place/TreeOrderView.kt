/*
 * Pairs an order from the confirmation tree with its state.
 */
package store.denco.assembler.feature.picking.place

import store.denco.assembler.data.net.dto.PlaceTreeOrderDto

data class TreeOrderView(
    val order: PlaceTreeOrderDto,
    val state: TreeOrderState,
)
