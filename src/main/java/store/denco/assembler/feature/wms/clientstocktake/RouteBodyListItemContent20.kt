/*
 * Renders the row at index by passing items[index] and actions to RouteRow with true as its third
 * argument.
 */
package store.denco.assembler.feature.wms.clientstocktake

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import store.denco.assembler.data.wms.StocktakeRouteCellDto

class RouteBodyListItemContent20(
    private val items: List<StocktakeRouteCellDto>,
    private val actions: StActions,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val e = items[index]
        RouteRow(e, actions, true)
    }
}
