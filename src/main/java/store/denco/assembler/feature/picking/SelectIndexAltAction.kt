/*
 * Makes the same viewModel.select(index) call as SelectIndexAction, passing the index unchanged.
 */
package store.denco.assembler.feature.picking

internal class SelectIndexAltAction(private val viewModel: PickingViewModel) : (Int) -> Unit {
    override fun invoke(index: Int) = viewModel.select(index)
}
