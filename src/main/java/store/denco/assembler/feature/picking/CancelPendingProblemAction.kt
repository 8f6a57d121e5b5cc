/*
 * Forwards each call of this no-argument action to viewModel.cancelPendingProblem().
 */
package store.denco.assembler.feature.picking

internal class CancelPendingProblemAction(private val viewModel: PickingViewModel) : () -> Unit {
    override fun invoke() = viewModel.cancelPendingProblem()
}
