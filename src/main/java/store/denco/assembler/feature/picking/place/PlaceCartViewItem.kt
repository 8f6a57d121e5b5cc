/*
 * Draws the lazy-list row at an index as a CartOrderCard for the order at that position in the
 * captured list.
 */
package store.denco.assembler.feature.picking.place

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import store.denco.assembler.data.net.dto.CartOrderDto

private class PlaceCartViewItem(private val items: List<CartOrderDto>) {
    @Composable operator fun invoke(scope: LazyItemScope, idx: Int) {
        CartOrderCard(items[idx])
    }
}
