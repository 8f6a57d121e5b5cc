/*
 * Adapts a per-product contentType function into one keyed by index; index must be within items,
 * or items[index] throws IndexOutOfBoundsException.
 */
package store.denco.assembler.feature.workbench

import store.denco.assembler.data.net.dto.OrderProductDto

// インデックスから `items[index]` を取り出し、その contentType を返す
class DetailPaneItemContentType(
    private val contentType: (OrderProductDto) -> Any?,
    private val items: List<OrderProductDto>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
