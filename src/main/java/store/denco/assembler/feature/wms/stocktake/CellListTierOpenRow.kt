/*
 * Binds one StocktakeRow into a no-argument callback that passes it to onOpenRow.
 */
package store.denco.assembler.feature.wms.stocktake

private class CellListTierOpenRow(
    private val viewModel: WmsStocktakeViewModel,
    private val row: StocktakeRow,
) : () -> Unit {

    override fun invoke() {
        viewModel.onOpenRow(row)
    }

}
