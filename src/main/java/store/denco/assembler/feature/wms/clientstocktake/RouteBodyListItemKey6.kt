/*
 * Maps a list index to the key function's result for the item at that index.
 */
package store.denco.assembler.feature.wms.clientstocktake

import store.denco.assembler.data.wms.StocktakeRouteCellDto

class RouteBodyListItemKey6(
    private val key: (StocktakeRouteCellDto) -> Any,
    private val items: List<StocktakeRouteCellDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
