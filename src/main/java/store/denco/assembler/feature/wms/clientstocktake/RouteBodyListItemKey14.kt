/*
 * Index-to-key adapter that reads items[index], then returns whatever the key function produces
 * for it.
 */
package store.denco.assembler.feature.wms.clientstocktake

import store.denco.assembler.data.wms.StocktakeRouteCellDto

class RouteBodyListItemKey14(
    private val key: (StocktakeRouteCellDto) -> Any,
    private val items: List<StocktakeRouteCellDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
