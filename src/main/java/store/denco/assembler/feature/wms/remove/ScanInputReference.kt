/*
 * Passes each scanned code string unchanged to viewModel.onScan, returning nothing.
 */
package store.denco.assembler.feature.wms.remove

private class ScanInputReference(private val viewModel: StockRemoveViewModel) : (String) -> Unit {
    override fun invoke(code: String) {
        viewModel.onScan(code)
    }
}
