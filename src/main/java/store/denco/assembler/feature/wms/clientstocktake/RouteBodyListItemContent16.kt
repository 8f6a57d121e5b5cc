/*
 * Composes one route row from items[index] and actions; like RouteBodyListItemContent12, it gives
 * RouteRow no third argument.
 */
package store.denco.assembler.feature.wms.clientstocktake

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import store.denco.assembler.data.wms.StocktakeRouteCellDto

class RouteBodyListItemContent16(
    private val items: List<StocktakeRouteCellDto>,
    private val actions: StActions,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val e = items[index]
        RouteRow(e, actions)
    }
}
