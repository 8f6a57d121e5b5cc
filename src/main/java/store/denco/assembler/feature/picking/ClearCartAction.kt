/*
 * Forwards each call of this no-argument action to viewModel.clearCart().
 */
package store.denco.assembler.feature.picking

internal class ClearCartAction(private val viewModel: PickingViewModel) : () -> Unit {
    override fun invoke() = viewModel.clearCart()
}
