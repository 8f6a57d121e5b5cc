/*
 * Wraps the view model's confirm call as a no-argument function object.
 */
package store.denco.assembler.feature.wms

private class ConfirmAction(private val viewModel: WmsPutawayViewModel) : () -> Unit {
    override fun invoke() = viewModel.confirm()
}
