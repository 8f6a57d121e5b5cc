/*
 * One-string callback that passes its argument unchanged to the view model's onScanContainer.
 */
package store.denco.assembler.feature.wms

private class ScanContainerAction(
    private val viewModel: WmsContainersViewModel,
) : (String) -> Unit {
    override fun invoke(p1: String) = viewModel.onScanContainer(p1)
}
