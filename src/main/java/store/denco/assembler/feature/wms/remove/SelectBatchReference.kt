/*
 * Passes the given code string unchanged to viewModel.onSelectBatch on each call.
 */
package store.denco.assembler.feature.wms.remove

private class SelectBatchReference(private val viewModel: StockRemoveViewModel) : (String) -> Unit {
    override fun invoke(code: String) {
        viewModel.onSelectBatch(code)
    }
}
