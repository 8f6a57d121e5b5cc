/*
 * Maps a list index to the content type of the order at that index.
 */
package store.denco.assembler.feature.scanhome

import store.denco.assembler.data.net.dto.OrderDto

private class ItemContentTypeFunction(
    private val contentType: (OrderDto) -> Any?,
    private val items: List<OrderDto>,
) : (Int) -> Any? {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
