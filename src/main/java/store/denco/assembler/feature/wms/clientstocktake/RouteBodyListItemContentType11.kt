/*
 * Returns the content type of the item at index, delegating entirely to the supplied contentType
 * function.
 */
package store.denco.assembler.feature.wms.clientstocktake

import store.denco.assembler.data.wms.StocktakeRouteCellDto

class RouteBodyListItemContentType11(
    private val contentType: (StocktakeRouteCellDto) -> Any?,
    private val items: List<StocktakeRouteCellDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
