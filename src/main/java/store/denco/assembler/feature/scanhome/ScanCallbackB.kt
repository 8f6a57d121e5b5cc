/*
 * Each scanned code passed in goes straight to viewModel.onScan, unchanged.
 */
package store.denco.assembler.feature.scanhome

private class ScanCallbackB(
    private val viewModel: ScanHomeViewModel
) : (String) -> Unit {
    override fun invoke(code: String) {
        viewModel.onScan(code)
    }
}
