/*
 * Each no-argument call triggers viewModel.onTakeReserved once, passing nothing in.
 */
package store.denco.assembler.feature.wms.remove

private class TakeReservedReference(private val viewModel: StockRemoveViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onTakeReserved()
    }
}
