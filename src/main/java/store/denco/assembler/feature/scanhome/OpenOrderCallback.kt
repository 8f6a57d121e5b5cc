/*
 * Forwards the order id it receives to viewModel.openOrder, unchanged.
 */
package store.denco.assembler.feature.scanhome

private class OpenOrderCallback(
    private val viewModel: ScanHomeViewModel
) : (Int) -> Unit {
    override fun invoke(id: Int) {
        viewModel.openOrder(id)
    }
}
