/*
 * Zero-argument callback that forwards each call to the view model's openCreate.
 */
package store.denco.assembler.feature.wms

private class OpenCreateAction(
    private val viewModel: WmsContainersViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.openCreate()
}
