/*
 * Maps a row index to a content type via contentType on that order; may be null.
 */
package store.denco.assembler.feature.picking.place

import store.denco.assembler.data.net.dto.CartOrderDto

private class PlaceCartViewTypeOf(private val contentType: (CartOrderDto) -> Any?, private val items: List<CartOrderDto>) {
    operator fun invoke(idx: Int): Any? = contentType(items[idx])
}
