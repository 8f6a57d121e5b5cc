/*
 * Wraps a view model as a one-argument callable that records a surplus with the given discrepancy
 * reason through markSurplus.
 */
package store.denco.assembler.feature.wms.receive

import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/** Зарегистрировать излишек с указанной причиной. */
private class MarkSurplusFunction(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, ReceiveWorkViewModel::class.java, "markSurplus", "markSurplus(Lstore/denco/assembler/feature/wms/receive/DiscrepancyReason;)V", 0),
    Function1<DiscrepancyReason, Any?> {
    /**
     * The reason goes to markSurplus unchanged, and the receiver must be a ReceiveWorkViewModel.
     */
    override fun invoke(p1: DiscrepancyReason) {
        (this.receiver as ReceiveWorkViewModel).markSurplus(p1)
    }
}
