/*
 * Each no-argument call runs viewModel.onReturn once; nothing is returned.
 */
package store.denco.assembler.feature.wms.remove

private class ReturnReference(private val viewModel: StockRemoveViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onReturn()
    }
}
