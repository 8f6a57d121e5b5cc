/*
 * Turns a per-order key function into one keyed by index through items[index]; an index outside
 * items throws.
 */
package store.denco.assembler.feature.workbench

import store.denco.assembler.data.net.dto.OrderDto

// インデックスから `items[index]` を取り出し、そのキーを返す
class QueuePaneItemKey(
    private val key: (OrderDto) -> Any,
    private val items: List<OrderDto>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(items[index])
}
