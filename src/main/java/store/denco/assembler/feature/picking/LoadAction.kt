/*
 * Forwards each call of this no-argument action to viewModel.load().
 */
package store.denco.assembler.feature.picking

internal class LoadAction(private val viewModel: PickingViewModel) : () -> Unit {
    override fun invoke() = viewModel.load()
}
