/*
 * Binds a CellFlagRow so that invoking it enters that row's cell code.
 */
package store.denco.assembler.feature.wms.stocktake

private class EnterCellAction(
    private val viewModel: WmsStocktakeViewModel,
    private val row: CellFlagRow,
) : () -> Unit {

    override fun invoke() {
        viewModel.enterCell(row.code)
    }

}
