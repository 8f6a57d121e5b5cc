/*
 * Adapts the view-model's loadMore call to a no-argument callback.
 */
package store.denco.assembler.feature.wms.stocktake

private class CellListLoadMore(
    private val viewModel: WmsStocktakeViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.loadMore()
    }

}
