/*
 * Hands each code string unchanged to viewModel.onScan, the same target ScanInputReference uses.
 */
package store.denco.assembler.feature.wms.remove

private class ScanReference(private val viewModel: StockRemoveViewModel) : (String) -> Unit {
    override fun invoke(code: String) {
        viewModel.onScan(code)
    }
}
