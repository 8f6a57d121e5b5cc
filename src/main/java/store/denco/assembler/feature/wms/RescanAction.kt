/*
 * Wraps the view model's rescan call as a no-argument function object.
 */
package store.denco.assembler.feature.wms

private class RescanAction(private val viewModel: WmsPutawayViewModel) : () -> Unit {
    override fun invoke() = viewModel.rescan()
}
