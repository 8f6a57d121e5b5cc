/*
 * Draws the queue card for one lazy-list index and marks it selected when the order's databaseId
 * equals selectedOrderId.
 */
package store.denco.assembler.feature.workbench

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import store.denco.assembler.data.net.dto.OrderDto
import store.denco.assembler.ui.component.OrderQueueCard

// キュー一覧の各注文カードを描画する
class QueuePaneItemContent(
    private val items: List<OrderDto>,
    private val selectedOrderId: Int?,
    private val onSelect: (Int) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val order = items[index]
        // A null selectedOrderId leaves every card unselected. The click handler is remembered and
        // rebuilt only when onSelect or order changes.
        OrderQueueCard(
            order = order,
            selected = selectedOrderId != null && order.databaseId == selectedOrderId,
            onClick = remember(onSelect, order) { OrderSelectAction(onSelect, order) },
        )
    }
}
