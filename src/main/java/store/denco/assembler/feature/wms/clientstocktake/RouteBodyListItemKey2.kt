/*
 * Resolves an index to its item, then returns the key function's result.
 */
package store.denco.assembler.feature.wms.clientstocktake

import store.denco.assembler.data.wms.StocktakeRouteCellDto

// Maps a list index to the key of the item at that index.
class RouteBodyListItemKey2(
    private val key: (StocktakeRouteCellDto) -> Any,
    private val items: List<StocktakeRouteCellDto>,
) : (Int) -> Any {
    /**
     * An out-of-range index throws before key runs.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
