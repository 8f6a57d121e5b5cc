/*
 * Adapts WmsStockViewModel.retryClients into a () -> Unit that callers invoke directly.
 */
package store.denco.assembler.feature.wms

private class RetryClients(private val receiver: WmsStockViewModel) : () -> Unit {
    override operator fun invoke() = receiver.retryClients()
}
