/*
 * Wraps WmsStockViewModel.acceptResumeOwner as a no-argument function object for callbacks.
 */
package store.denco.assembler.feature.wms

private class AcceptResumeOwner(private val receiver: WmsStockViewModel) : () -> Unit {
    override operator fun invoke() = receiver.acceptResumeOwner()
}
