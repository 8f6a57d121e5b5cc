/*
 * Binds a row index so onShowBarcodes receives it when the action runs.
 */
package store.denco.assembler.feature.picking

internal class OnShowBarcodesAction(
    private val onShowBarcodes: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onShowBarcodes(index)
    }
}
