/*
 * Zero-argument callback that forwards each invocation to the view model's refresh.
 */
package store.denco.assembler.feature.wms

private class RefreshAction(
    private val viewModel: WmsContainersViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.refresh()
}
