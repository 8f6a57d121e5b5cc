/*
 * Makes the same viewModel.cancelPendingProblem() call as CancelPendingProblemAction, with no
 * arguments.
 */
package store.denco.assembler.feature.picking

internal class CancelPendingProblemAltAction(private val viewModel: PickingViewModel) : () -> Unit {
    override fun invoke() = viewModel.cancelPendingProblem()
}
