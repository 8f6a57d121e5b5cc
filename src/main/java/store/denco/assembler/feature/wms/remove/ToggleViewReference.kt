/*
 * Each no-argument call triggers viewModel.onToggleView once, passing nothing in.
 */
package store.denco.assembler.feature.wms.remove

private class ToggleViewReference(private val viewModel: StockRemoveViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.onToggleView()
    }
}
