/*
 * Resolves an index to its item and returns the supplied content-type function's result for it.
 */
package store.denco.assembler.feature.wms.clientstocktake

import store.denco.assembler.data.wms.StocktakeRouteCellDto

class RouteBodyListItemContentType3(
    private val contentType: (StocktakeRouteCellDto) -> Any?,
    private val items: List<StocktakeRouteCellDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
