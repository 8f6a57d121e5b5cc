/*
 * Hands every code string it is invoked with to viewModel.onScan.
 */
package store.denco.assembler.feature.scanhome

private class ScanCallbackC(
    private val viewModel: ScanHomeViewModel
) : (String) -> Unit {
    override fun invoke(code: String) {
        viewModel.onScan(code)
    }
}
