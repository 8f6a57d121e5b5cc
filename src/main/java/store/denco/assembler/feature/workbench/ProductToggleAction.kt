/*
 * Binds one product to the shared onToggle callback, so invoking it passes that product's
 * databaseId.
 */
package store.denco.assembler.feature.workbench

import store.denco.assembler.data.net.dto.OrderProductDto

// 各カードが自分専用の onToggle を持てるようにするラッパ
internal class ProductToggleAction(
    private val onToggle: (Int) -> Unit,
    private val product: OrderProductDto,
) : () -> Unit {
    override fun invoke() = onToggle(product.databaseId)
}
