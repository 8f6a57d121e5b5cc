/*
 * Builds one QueueCard for the order at a lazy-list index, marking it busy when state.busyOwners
 * contains its databaseId.
 */
package store.denco.assembler.feature.scanhome

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import store.denco.assembler.data.net.dto.OrderDto

/** Renders one queue card for each lazy list item. */
private class QueueItemContent(
    private val items: List<OrderDto>,
    private val state: ScanHomeUiState.Queue,
    private val onOpen: (Int) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // An index outside items throws.
        val order = items[index]
        // A click passes the order's databaseId, not the list index, to onOpen.
        QueueCard(
            order = order,
            busy = order.databaseId in state.busyOwners,
            ownerLogin = state.busyOwners[order.databaseId],
            onClick = { onOpen(order.databaseId) },
        )
    }
}
