/*
 * Wraps the view model's setMode call as a one-argument function that takes the chosen mode.
 */
package store.denco.assembler.feature.wms

import store.denco.assembler.feature.wms.WmsPutawayViewModel.Mode

private class SetModeAction(private val viewModel: WmsPutawayViewModel) : (Mode) -> Unit {
    override fun invoke(mode: Mode) = viewModel.setMode(mode)
}
