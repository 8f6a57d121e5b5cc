/*
 * Draws one list row by fetching the item at index and passing it with actions to RouteRow, with
 * busy set to true.
 */
package store.denco.assembler.feature.wms.clientstocktake

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import store.denco.assembler.data.wms.StocktakeRouteCellDto

class RouteBodyListItemContent4(
    private val items: List<StocktakeRouteCellDto>,
    private val actions: StActions,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Throws for an index outside items.
        val e = items[index]
        RouteRow(e, actions, busy = true)
    }
}
