/*
 * Wraps the view model's reset call as a no-argument function object.
 */
package store.denco.assembler.feature.wms

private class ResetAction(private val viewModel: WmsPutawayViewModel) : () -> Unit {
    override fun invoke() = viewModel.reset()
}
