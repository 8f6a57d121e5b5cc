/*
 * Binds a row index so onSelect receives it when invoked.
 */
package store.denco.assembler.feature.picking

internal class OnSelectAction(
    private val onSelect: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onSelect(index)
    }
}
