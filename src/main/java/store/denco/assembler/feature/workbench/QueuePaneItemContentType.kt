/*
 * Adapts a per-order contentType function into one keyed by index; index must be within items, or
 * items[index] throws IndexOutOfBoundsException.
 */
package store.denco.assembler.feature.workbench

import store.denco.assembler.data.net.dto.OrderDto

// インデックスから `items[index]` を取り出し、その contentType を返す
class QueuePaneItemContentType(
    private val contentType: (OrderDto) -> Any?,
    private val items: List<OrderDto>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
