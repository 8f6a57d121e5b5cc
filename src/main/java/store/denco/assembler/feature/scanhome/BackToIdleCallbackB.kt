/*
 * Each invocation, taking no arguments, simply runs viewModel.backToIdle on the held view model.
 */
package store.denco.assembler.feature.scanhome

private class BackToIdleCallbackB(
    private val viewModel: ScanHomeViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.backToIdle()
    }
}
