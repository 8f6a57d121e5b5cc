package store.denco.assembler.feature.picking.place

import store.denco.assembler.data.net.dto.PlaceNodeDto
import store.denco.assembler.data.net.dto.PlaceTreeProductDto

/** Progressive order fill from the picked (or closed) quantity in store order:
 *  a fully covered order is Taken; otherwise it is ClosedByOther when the row
 *  was closed by someone else, else Pending. */
fun ordersView(product: PlaceTreeProductDto, row: PlaceRow, picked: Int): List<TreeOrderView> {
    // A closed quantity overrides picked. With orders of 2 and 3 and 4 units, the first is Taken
    // and the second is not.
    var remaining = row.closedQty ?: picked
    return product.orders.map { o ->
        val state = when {
            remaining >= o.qty -> TreeOrderState.Taken
            row.closedByOther -> TreeOrderState.ClosedByOther
            else -> TreeOrderState.Pending
        }
        // Clamp at zero so later orders never see a negative remainder.
        remaining = (remaining - o.qty).coerceAtLeast(0)
        TreeOrderView(o, state)
    }
}

/** The current level's rows: child nodes first, then products. */
fun PlaceNodeDto.currentLevelRows(): List<PlaceTreeRow> =
    children.map { PlaceTreeRow.ChildNode(it) } +
        products.map { PlaceTreeRow.ProductRow(this, it) }
