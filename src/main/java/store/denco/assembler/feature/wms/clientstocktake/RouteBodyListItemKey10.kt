/*
 * Turns an index into a key by applying key to the item stored there.
 */
package store.denco.assembler.feature.wms.clientstocktake

import store.denco.assembler.data.wms.StocktakeRouteCellDto

class RouteBodyListItemKey10(
    private val key: (StocktakeRouteCellDto) -> Any,
    private val items: List<StocktakeRouteCellDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
