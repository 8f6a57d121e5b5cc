/*
 * Forwards each call of this no-argument action to viewModel.carryBack().
 */
package store.denco.assembler.feature.picking

internal class CarryBackAction(private val viewModel: PickingViewModel) : () -> Unit {
    override fun invoke() = viewModel.carryBack()
}
