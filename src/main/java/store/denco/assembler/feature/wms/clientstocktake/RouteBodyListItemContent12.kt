/*
 * Renders one row by reading items[index] and calling RouteRow with it and actions, passing no
 * third argument, unlike the rows built with current = true.
 */
package store.denco.assembler.feature.wms.clientstocktake

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import store.denco.assembler.data.wms.StocktakeRouteCellDto

class RouteBodyListItemContent12(
    private val items: List<StocktakeRouteCellDto>,
    private val actions: StActions,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val e = items[index]
        RouteRow(e, actions)
    }
}
