/*
 * Looks up items[index] and returns contentType for it; out-of-range indexes throw
 * IndexOutOfBoundsException.
 */
package store.denco.assembler.feature.wms.clientstocktake

import store.denco.assembler.data.wms.StocktakeRouteCellDto

class RouteBodyListItemContentType7(
    private val contentType: (StocktakeRouteCellDto) -> Any?,
    private val items: List<StocktakeRouteCellDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
