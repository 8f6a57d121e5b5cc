package store.denco.assembler.feature.wms.stocktake

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument reference bound to receiver; it must be a WmsStocktakeViewModel, since invoke
 * casts it.
 */
internal class LeaveCellAction(receiver: Any) :
    FunctionReferenceImpl(0, receiver, WmsStocktakeViewModel::class.java, "leaveCell", "leaveCell()V", 0),
    () -> Unit {
    override fun invoke() = (receiver as WmsStocktakeViewModel).leaveCell()
}
