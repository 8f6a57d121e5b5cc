/*
 * Returns the key for the item at index by applying key to items[index].
 */
package store.denco.assembler.feature.wms.clientstocktake

import store.denco.assembler.data.wms.StocktakeRouteCellDto

class RouteBodyListItemKey18(
    private val key: (StocktakeRouteCellDto) -> Any,
    private val items: List<StocktakeRouteCellDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
