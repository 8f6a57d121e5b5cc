/*
 * Forwards each call of this no-argument function to viewModel.backToIdle.
 */
package store.denco.assembler.feature.scanhome

private class BackToIdleCallback(
    private val viewModel: ScanHomeViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.backToIdle()
    }
}
