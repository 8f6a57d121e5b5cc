/*
 * Adapts WmsStockViewModel.dismissResumeOwner into a () -> Unit that callers invoke directly.
 */
package store.denco.assembler.feature.wms

private class DismissResumeOwner(private val receiver: WmsStockViewModel) : () -> Unit {
    override operator fun invoke() = receiver.dismissResumeOwner()
}
