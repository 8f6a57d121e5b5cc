/*
 * Binds one order to the shared onSelect callback, so invoking it passes that order's databaseId.
 */
package store.denco.assembler.feature.workbench

import store.denco.assembler.data.net.dto.OrderDto

// 各カードが自分専用の onSelect を持てるようにするラッパ
internal class OrderSelectAction(
    private val onSelect: (Int) -> Unit,
    private val order: OrderDto,
) : () -> Unit {
    override operator fun invoke() = onSelect(order.databaseId)
}
