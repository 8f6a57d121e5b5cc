package store.denco.assembler.feature.scanhome

import store.denco.assembler.data.net.dto.OrderDto

/** Maps an item index to the key of the item at that index. */
private class ItemKeyFunction(
    private val key: (OrderDto) -> Any?,
    private val items: List<OrderDto>,
) : (Int) -> Any? {
    /**
     * The index must be valid for items; the key comes from that item.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
