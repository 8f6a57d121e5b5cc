/*
 * Index-to-content-type adapter over items; an index outside the list throws before contentType is
 * called.
 */
package store.denco.assembler.feature.wms.clientstocktake

import store.denco.assembler.data.wms.StocktakeRouteCellDto

class RouteBodyListItemContentType15(
    private val contentType: (StocktakeRouteCellDto) -> Any?,
    private val items: List<StocktakeRouteCellDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
