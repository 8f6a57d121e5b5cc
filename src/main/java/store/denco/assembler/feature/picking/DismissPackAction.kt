/*
 * Forwards each call of this no-argument action to viewModel.dismissPack().
 */
package store.denco.assembler.feature.picking

internal class DismissPackAction(private val viewModel: PickingViewModel) : () -> Unit {
    override fun invoke() = viewModel.dismissPack()
}
