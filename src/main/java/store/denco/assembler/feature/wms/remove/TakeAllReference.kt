/*
 * Each no-argument call triggers viewModel.onTakeAll once, passing nothing in.
 */
package store.denco.assembler.feature.wms.remove

private class TakeAllReference(private val viewModel: StockRemoveViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onTakeAll()
    }
}
