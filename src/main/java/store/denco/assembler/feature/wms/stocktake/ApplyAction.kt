package store.denco.assembler.feature.wms.stocktake

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Receiver must be a WmsStocktakeViewModel, or invoke throws ClassCastException.
 */
internal class ApplyAction(receiver: Any) :
    FunctionReferenceImpl(0, receiver, WmsStocktakeViewModel::class.java, "apply", "apply()V", 0), () -> Unit {
    override fun invoke() = (receiver as WmsStocktakeViewModel).apply()
}
