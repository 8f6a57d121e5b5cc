/*
 * Each no-argument call triggers viewModel.onStornoSelectedBatch once, passing nothing in.
 */
package store.denco.assembler.feature.wms.remove

private class StornoSelectedBatchReference(private val viewModel: StockRemoveViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onStornoSelectedBatch()
    }
}
