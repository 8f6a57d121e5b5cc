/*
 * Turns a per-product key function into one keyed by index through items[index]; an index outside
 * items throws.
 */
package store.denco.assembler.feature.workbench

import store.denco.assembler.data.net.dto.OrderProductDto

// インデックスから `items[index]` を取り出し、そのキーを返す
class DetailPaneItemKey(
    private val key: (OrderProductDto) -> Any,
    private val items: List<OrderProductDto>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(items[index])
}
