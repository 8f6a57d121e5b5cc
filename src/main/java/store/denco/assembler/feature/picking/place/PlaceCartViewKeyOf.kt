/*
 * Turns a row index into a key by applying the key function to that order.
 */
package store.denco.assembler.feature.picking.place

import store.denco.assembler.data.net.dto.CartOrderDto

private class PlaceCartViewKeyOf(private val key: (CartOrderDto) -> Any, private val items: List<CartOrderDto>) {
    operator fun invoke(idx: Int): Any = key(items[idx])
}
