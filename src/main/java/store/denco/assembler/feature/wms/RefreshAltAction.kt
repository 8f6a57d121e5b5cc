/*
 * Like RefreshAction: every invocation simply calls refresh on the view model.
 */
package store.denco.assembler.feature.wms

private class RefreshAltAction(
    private val viewModel: WmsContainersViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.refresh()
}
