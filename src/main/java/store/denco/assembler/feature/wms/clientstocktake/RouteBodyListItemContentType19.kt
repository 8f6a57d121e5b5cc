/*
 * Gives the content type for position index by passing items[index] to the contentType function.
 */
package store.denco.assembler.feature.wms.clientstocktake

import store.denco.assembler.data.wms.StocktakeRouteCellDto

class RouteBodyListItemContentType19(
    private val contentType: (StocktakeRouteCellDto) -> Any?,
    private val items: List<StocktakeRouteCellDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
