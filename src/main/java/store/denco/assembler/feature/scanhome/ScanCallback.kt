/*
 * Forwards each scanned code string unchanged to viewModel.onScan.
 */
package store.denco.assembler.feature.scanhome

private class ScanCallback(
    private val viewModel: ScanHomeViewModel
) : (String) -> Unit {
    override fun invoke(code: String) {
        viewModel.onScan(code)
    }
}
