/*
 * Wraps WmsStockViewModel.openModePicker as a no-argument function object for callbacks.
 */
package store.denco.assembler.feature.wms

private class OpenModePicker(private val receiver: WmsStockViewModel) : () -> Unit {
    override operator fun invoke() = receiver.openModePicker()
}
