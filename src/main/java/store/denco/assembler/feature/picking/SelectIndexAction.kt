/*
 * Forwards the received row index unchanged to viewModel.select(index).
 */
package store.denco.assembler.feature.picking

internal class SelectIndexAction(private val viewModel: PickingViewModel) : (Int) -> Unit {
    override fun invoke(index: Int) = viewModel.select(index)
}
