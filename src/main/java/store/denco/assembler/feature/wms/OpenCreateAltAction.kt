/*
 * Like OpenCreateAction: each invocation simply calls openCreate on the view model.
 */
package store.denco.assembler.feature.wms

private class OpenCreateAltAction(
    private val viewModel: WmsContainersViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.openCreate()
}
